package com.landarix.core.model.sdk.template;

/**
 * The AutoAction template. The SDK reads no data of it; its JSON stays in the result's raw JsonNode.
 */
public class AutoActionTemplate extends Template {
}
