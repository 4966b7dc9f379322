/*
 * Package-private callback that reports a count for a filter category.
 */
package com.dalnevia.adapters;

import com.dalnevia.models.filters.Category;

interface filterSelectionHandler {

    public void updateSubtitleCount(Category category, int count);

}
