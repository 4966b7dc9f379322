package com.dalnevia.adapters;

import androidx.annotation.NonNull;

import com.dalnevia.models.Page;

/**
 * Receives the page of the tapped settings row.
 */
public interface GeneralAdapterClickListener {
    /**
     * The page argument is marked non-null, so listeners need no null check.
     */
    void pageClicked(@NonNull final Page page);
}
