package com.landarix.core.model.sdk.template;

/**
 * The SimpleText template. The SDK reads no data of it; its JSON stays in the result's raw JsonNode.
 */
public class SimpleTextTemplate extends Template {
}
