package com.landarix.core.model.sdk.template;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.landarix.java.sanity.MustExist;
import com.landarix.java.sanity.SanityCheck;

/**
 * A typical call to the service generates a rich Json response along with the raw text answer
 * (speech response that the assistant reads to you) and a Html rendering of a webservice for
 * desktop usage.
 * <p>
 * The generated Json object follows a command/template pattern.  Here, we represent the deserialization
 * object used by the Jackson library to deserialize a results/content tagged answer.
 * <p>
 * This class represents a one of the available template_name objects that can be parsed.
 */
@SanityCheck
public class KeyValueTableTemplate extends Template {
    /**
     * Sanity checking requires TemplateData to be present.
     */
    @JsonProperty("TemplateData")
    @MustExist
    KeyValueTableData templateData;

    public KeyValueTableData getTemplateData() {
        return templateData;
    }

    public void setTemplateData(KeyValueTableData templateData) {
        this.templateData = templateData;
    }

    /**
     * Returns true, unlike the Template default, so this template counts as a root template.
     */
    @Override
    public boolean isRoot() {
        return true;
    }
}
