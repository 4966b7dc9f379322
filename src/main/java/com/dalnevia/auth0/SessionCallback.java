package com.dalnevia.auth0;

import android.view.View;

/**
 * Called when a session button is pressed, with the booking url of that session.
 */
public interface SessionCallback {
    void onSuccess(View view, String url);
}
