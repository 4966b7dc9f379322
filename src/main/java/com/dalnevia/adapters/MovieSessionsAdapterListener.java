package com.dalnevia.adapters;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dalnevia.auth0.PresentationType;

public interface MovieSessionsAdapterListener {
    /**
     * Called with the tapped session's booking url, the booking screen title and a presentation type,
     * which may be null.
     */
    void sessionSelected(
        @NonNull final String url,
        @NonNull final String title,
        @Nullable final PresentationType type);
}
