/*
 * Braze deep-link handler that opens nothing itself: both navigation callbacks are empty, both URI
 * factories return null and the intent flags are zero. Only a string URL with host consent, path
 * /opt-in and the endpointUrl, endpointKey and data query parameters has an effect. Those three
 * values are URL-decoded and passed to DataManager.consent.
 */
package com.dalnevia.analytics.braze;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.braze.IBrazeDeeplinkHandler;
import com.braze.enums.Channel;
import com.braze.ui.actions.NewsfeedAction;
import com.braze.ui.actions.UriAction;
import com.dalnevia.crashHandling.CrashManager;
import com.dalnevia.dataManagers.DataManager;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * Used by Braze SDK when it receives a custom URL to load within the app
 * Only handles the Consent URL
 */
public class BrazeLinkHandler implements IBrazeDeeplinkHandler {

    @Override
    public void gotoUri(Context context, UriAction action) { }

    @Override
    public void gotoNewsFeed(Context context, NewsfeedAction action) { }

    @Override
    public UriAction createUriActionFromUrlString(String url, Bundle extras, boolean openInWebView, Channel channel) {

        // A URL without a host or path is ignored before any parameter is read.
        Uri uri = Uri.parse(url);
        if(uri != null && uri.getPath() != null && uri.getHost() != null) {

            String endpointUrl = null;
            String endpointKey = null;
            String data = null;

            // A link missing any of the three parameters is not acted on, as URLDecoder rejects
            // null.
            if(uri.getHost().equals("consent") && uri.getPath().equals("/opt-in") && uri.getQueryParameter("endpointUrl") != null
                    && uri.getQueryParameter("endpointKey") != null && uri.getQueryParameter("data") != null) {

                // If UTF-8 decoding throws, the exception is logged and consent is still called,
                // with any value not yet decoded left null.
                try {
                    endpointUrl = URLDecoder.decode(uri.getQueryParameter("endpointUrl"), "UTF-8");
                    endpointKey = URLDecoder.decode(uri.getQueryParameter("endpointKey"), "UTF-8");
                    data = URLDecoder.decode(uri.getQueryParameter("data"), "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    CrashManager.Companion.getSharedCrashManager().logCrash(e);
                }

                DataManager.consent(endpointUrl, endpointKey, data);
            }
        }
        // Null is returned whether or not the consent link was handled.
        return null;
    }

    @Override
    public UriAction createUriActionFromUri(Uri uri, Bundle extras, boolean openInWebView, Channel channel) {
        // Links given as a Uri are ignored; only the string form is inspected.
        return null;
    }

    @Override
    public int getIntentFlags(IntentFlagPurpose purpose) {
        return 0;
    }
}
