/*
 * Keeps the filter categories from the latest bulk import, minus any tagged location, and serves
 * them. Before any import it serves an empty list.
 */
package com.dalnevia.data;

import com.dalnevia.models.filters.Category;
import com.dalnevia.models.filters.Filters;

import java.util.Collections;
import java.util.List;

public class FilterProvider extends EntityProvider {

    private static FilterProvider instance;
    private Filters filters;

    public static FilterProvider shared() {
        if (instance == null) instance = new FilterProvider();
        return instance;
    }

    public void setFilter(Filters filters) {
        // Changes the passed Filters in place; a null argument throws here.
        filters.categories.removeIf(category -> category.getTag().equals("location"));
        this.filters = filters;
    }

    public List<Category> fetchCategories() {
        // Returns the stored list itself, so a caller's changes show up in later reads.
        if (filters != null) return filters.categories;
        return Collections.emptyList();
    }
}
