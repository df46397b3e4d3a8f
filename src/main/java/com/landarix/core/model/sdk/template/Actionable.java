package com.landarix.core.model.sdk.template;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.List;

/**
 * Something the user can tap: it opens the Android intent or the first URI that can be handled.
 * Either may be null when it has no such action.
 */
public interface Actionable {
    JsonNode getActionAndroidIntent();

    List<String> getActionUris();
}
