package com.landarix.core.model.sdk;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.JsonNode;

/**
 * The request info sent along with every search. The searches add ClientID, the input language
 * and their own flags to its JSON form, and stamp TimeStamp (seconds) when they send it.
 */
public class HoundRequestInfo {
    @JsonProperty("UserId")
    String userId;

    @JsonProperty("RequestId")
    String requestId;

    @JsonProperty("TimeStamp")
    Long timeStamp;

    /**
     * The state returned by the last response, sent back so the server can continue the
     * conversation.
     */
    @JsonProperty("ConversationState")
    JsonNode conversationState;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getRequestId() {
        return requestId;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public Long getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(Long timeStamp) {
        this.timeStamp = timeStamp;
    }

    public JsonNode getConversationState() {
        return conversationState;
    }

    public void setConversationState(JsonNode conversationState) {
        this.conversationState = conversationState;
    }
}
