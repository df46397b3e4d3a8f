package com.landarix.core.model.sdk;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.JsonNode;
import com.landarix.core.model.sdk.template.Template;
import com.landarix.java.sanity.SanityCheck;

/**
 * One result of a response. Only the fields the SDK itself uses are bound; the whole JSON object
 * is kept as the raw JsonNode for everything else. The extra data is the frame that follows the
 * response when a search waits for it.
 */
@SanityCheck
public class CommandResult {
    @JsonProperty("ConversationState")
    JsonNode conversationState;

    @JsonProperty("Template")
    Template template;

    @JsonIgnore
    String extraData;

    @JsonIgnore
    JsonNode jsonNode;

    public JsonNode getConversationState() {
        return conversationState;
    }

    public Template getTemplate() {
        return template;
    }

    public String getExtraData() {
        return extraData;
    }

    public void setExtraData(String extraData) {
        this.extraData = extraData;
    }

    public JsonNode getJsonNode() {
        return jsonNode;
    }

    public void setJsonNode(JsonNode jsonNode) {
        this.jsonNode = jsonNode;
    }
}
