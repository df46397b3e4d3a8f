package com.landarix.core.model.sdk.template;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.landarix.java.sanity.SanityCheck;

import java.util.List;

/**
 * The data of a VerticalTemplateList template: templates shown one under another. Each item is
 * read by ListRootChildTemplateDeserializer.
 */
@SanityCheck
public class VerticalTemplateListData {
    @JsonProperty("Items")
    List<VerticalTemplateListChild> items;

    public List<VerticalTemplateListChild> getItems() {
        return items;
    }
}
