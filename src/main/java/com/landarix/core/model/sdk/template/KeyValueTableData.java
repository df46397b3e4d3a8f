package com.landarix.core.model.sdk.template;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.landarix.java.sanity.SanityCheck;
import com.landarix.java.sanity.SanityCheckable;
import com.landarix.java.sanity.SanityException;

import java.util.List;

/**
 * A typical call to the service generates a rich Json response along with the raw text answer
 * (speech response that the assistant reads to you) and a Html rendering of a webservice for
 * desktop usage.
 * <p>
 * The generated Json object follows a command/template pattern.  Here, we represent the deserialization
 * object used by the Jackson library to deserialize a results/content tagged answer.
 * <p>
 * This class represents a one of the available template_name data objects that can be parsed.
 */
@SanityCheck
public class KeyValueTableData extends ActionableTemplateData implements SanityCheckable, Actionable {
    @JsonProperty("Title")
    String title;

    @JsonProperty("Subtitle")
    String subtitle;

    @JsonProperty("Footer")
    String footer;

    @JsonProperty("SingleColumn")
    Boolean singleColumn;

    @JsonProperty("TableItems")
    List<KeyValueTableItem> tableItems;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getFooter() {
        return footer;
    }

    public void setFooter(String footer) {
        this.footer = footer;
    }

    public Boolean getSingleColumn() {
        return singleColumn;
    }

    public void setSingleColumn(Boolean singleColumn) {
        this.singleColumn = singleColumn;
    }

    public List<KeyValueTableItem> getTableItems() {
        return tableItems;
    }

    public void setTableItems(List<KeyValueTableItem> tableItems) {
        this.tableItems = tableItems;
    }

    /**
     * Rejects data where the card itself and any table item both carry an action; an empty item
     * list passes. An action counts as present whenever either the Android intent or the URI list
     * is non-null, even if that list is empty.
     */
    @Override
    public void sanityCheck() throws SanityException {
        // Card and Item action can't be at the same time
        boolean hasCardAction = getActionAndroidIntent() != null || getActionUris() != null;
        if (tableItems == null)
            return;
        // The first item with an action throws, so later items are not inspected.
        for (KeyValueTableItem tableItem : tableItems) {
            boolean hasItemAction = tableItem.getActionAndroidIntent() != null || tableItem.getActionUris() != null;
            if (hasItemAction && hasCardAction)
                throw new SanityException("You are not allowed to have a card action and an item action at the same time");
        }
    }
}
