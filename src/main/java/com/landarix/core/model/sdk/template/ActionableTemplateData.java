package com.landarix.core.model.sdk.template;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.List;

/**
 * The action fields shared by template data, and by the parts of it, that can carry an action.
 */
public abstract class ActionableTemplateData {
    @JsonProperty("ActionAndroidIntent")
    JsonNode actionAndroidIntent;

    @JsonProperty("ActionUris")
    List<String> actionUris;

    public JsonNode getActionAndroidIntent() {
        return actionAndroidIntent;
    }

    public List<String> getActionUris() {
        return actionUris;
    }
}
