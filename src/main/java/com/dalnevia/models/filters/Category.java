package com.dalnevia.models.filters;

import com.google.gson.annotations.Expose;

import java.util.List;

/**
 * A group of filter options; the tag names the kind, e.g. "g" for genre or "l" for language.
 */
public class Category {

    /**
     * Filled by Gson; a field the bulk file leaves out stays null.
     */
    @Expose
    private String tag;

    @Expose
    private String label;

    @Expose
    private List<Option> options;

    public String getTag() {
        return tag;
    }

    public String getLabel() {
        return label;
    }

    public List<Option> getOptions() {
        return options;
    }
}
