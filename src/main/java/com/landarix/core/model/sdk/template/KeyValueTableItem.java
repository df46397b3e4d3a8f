package com.landarix.core.model.sdk.template;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * One row of a KeyValueTable template. A row may carry its own action, but not when the card
 * itself has one (see KeyValueTableData).
 */
public class KeyValueTableItem extends ActionableTemplateData implements Actionable {
    @JsonProperty("Key")
    String key;

    @JsonProperty("Value")
    String value;

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
