package com.dalnevia.models.filters;

import com.google.gson.annotations.Expose;

import java.util.List;

/**
 * The filter categories of the bulk file, e.g. genre ("g") and language ("l").
 */
public class Filters {

    /**
     * The screen a filter applies to.
     */
    public enum Type {
        SESSIONS,
        MOVIES
    }

    /**
     * Public and read directly; null when the bulk file has none.
     */
    @Expose
    public List<Category> categories;
}
