package com.landarix.core.model.sdk.template;

import com.landarix.java.sanity.SanityCheck;

/**
 * One item of a vertical template list: a template, chosen by its TemplateName, and whether a
 * divider is drawn below it.
 */
@SanityCheck
public class VerticalTemplateListChild {
    Template template;

    boolean dividerBelow;

    public Template getTemplate() {
        return template;
    }

    public void setTemplate(Template template) {
        this.template = template;
    }

    public boolean isDividerBelow() {
        return dividerBelow;
    }

    public void setDividerBelow(boolean dividerBelow) {
        this.dividerBelow = dividerBelow;
    }
}
