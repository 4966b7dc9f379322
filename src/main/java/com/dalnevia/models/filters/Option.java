package com.dalnevia.models.filters;

import com.google.gson.annotations.Expose;

/**
 * One choice within a filter category: the tag is matched against the data, the label is shown.
 */
public class Option {

    /**
     * Filled by Gson; null when the bulk file leaves it out.
     */
    @Expose
    private String tag;

    @Expose
    private String label;

    public String getTag() {
        return tag;
    }

    public String getLabel() {
        return label;
    }
}
