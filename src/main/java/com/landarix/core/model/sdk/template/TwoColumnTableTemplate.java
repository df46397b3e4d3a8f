package com.landarix.core.model.sdk.template;

/**
 * The TwoColumnTable template. The SDK reads no data of it; its JSON stays in the result's raw JsonNode.
 */
public class TwoColumnTableTemplate extends Template {
}
