package com.dalnevia.utils;

import android.content.Context;

import com.google.android.gms.tagmanager.DataLayer;
import com.google.android.gms.tagmanager.TagManager;

/**
 * The purpose of this class is to abstract the functionality concerning all push operations required by Google Tag Manager
 * allowing us to alter said operations in one place in the event of a significant change
 */
public class GoogleTagManagerHelper {

    /**
     * Pushes screen name to Google Tag Manager
     *
     * @param context    Context used by Google tag manager
     * @param screenName Name of the screen that has changed
     */
    public static void pushOpenScreenEvent(Context context, String screenName) {
        // Produces the event "OpenScreen" with the map {screenName: screenName}.
        pushEvent(context, "OpenScreen", "screenName", screenName);
    }

    /**
     * Pushes bulk error to Google Tag Manager
     *
     * @param context    Context used by Google tag manager
     * @param bulkError Error that occurred
     */
    public static void pushBulkErrorEvent(Context context, String bulkError) {
        // Produces the event "BulkDownload" with the map {bulkError: bulkError}.
        pushEvent(context, "BulkDownload", "bulkError", bulkError);
    }

    /**
     * Pushes key value pairs to google tag manager as a data-layer event
     *
     * @param context          Context used by Google tag manager
     * @param event            Label of the event being passed to google tag manager
     * @param keyLabelValPairs Set of key value pairs one after another that are uploaded alongside the event
     */
    public static void pushEvent(Context context, String event, String... keyLabelValPairs) {
        // Arguments must alternate key, value. For example ("k1","v1","k2","v2") gives {k1:v1,
        // k2:v2}. An odd count leaves a key without a value.
        TagManager.getInstance(context).getDataLayer().pushEvent(event, DataLayer.mapOf((Object[]) keyLabelValPairs));
    }

}
