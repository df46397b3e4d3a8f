/*
 * Deserializes a template object polymorphically: Jackson reads the TemplateName property and
 * builds the subclass registered under that name, such as KeyValueTableTemplate for KeyValueTable.
 * Subclasses add their own TemplateData payload, and isRoot tells whether a template type is a
 * root; the KeyValueTable and VerticalTemplateList subclasses in this document return true.
 */
package com.landarix.core.model.sdk.template;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.landarix.java.sanity.MustExist;
import com.landarix.java.sanity.SanityCheck;

/**
 * visible = true keeps TemplateName in the input after the subtype is chosen, so it also fills
 * templateName below.
 */
@JsonTypeInfo(include = JsonTypeInfo.As.PROPERTY, property = "TemplateName", use = JsonTypeInfo.Id.NAME, visible = true)
@JsonSubTypes({
        @JsonSubTypes.Type(name = "DescriptiveText", value = DescriptiveTextTemplate.class),
        @JsonSubTypes.Type(name = "SimpleText", value = SimpleTextTemplate.class),
        @JsonSubTypes.Type(name = "Media", value = MediaTemplate.class),
        @JsonSubTypes.Type(name = "TwoColumnTable", value = TwoColumnTableTemplate.class),
        @JsonSubTypes.Type(name = "MultiColumnTable", value = MultiColumnTableTemplate.class),
        @JsonSubTypes.Type(name = "ImageCarousel", value = ImageCarouselTemplate.class),
        @JsonSubTypes.Type(name = "KeyValueTable", value = KeyValueTableTemplate.class),
        @JsonSubTypes.Type(name = "VerticalTemplateList", value = VerticalTemplateListTemplate.class),
        @JsonSubTypes.Type(name = "AutoAction", value = AutoActionTemplate.class)
})
@SanityCheck
public class Template {
    @JsonProperty("TemplateName")
    @MustExist
    String templateName;

    public String getTemplateName() {
        return templateName;
    }

    public void setTemplateName(String templateName) {
        this.templateName = templateName;
    }

    // Default for any subtype that does not override it.
    public boolean isRoot() {
        return false;
    }
}
