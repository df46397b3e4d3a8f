package com.landarix.core.model.sdk.template;

/**
 * The DescriptiveText template. The SDK reads no data of it; its JSON stays in the result's raw JsonNode.
 */
public class DescriptiveTextTemplate extends Template {
}
