/*
 * Lets a web page log Firebase Analytics events and set user properties by calling this object
 * from JavaScript. Each call is written to VoxLog by name only, then passed to the
 * FirebaseAnalytics instance of the context given at construction. Event parameters arrive as a
 * JSON string, and BundleConverter turns them into the Bundle that logEvent takes.
 */
package com.dalnevia;

import android.content.Context;
import android.webkit.JavascriptInterface;

import com.dalnevia.utils.BundleConverter;
import com.dalnevia.utils.VoxLog;
import com.dalnevia.web.JavascriptHandler;
import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Lets the web pages log Firebase Analytics events through the app, as Firebase describes for web
 * views: window.AnalyticsWebInterface.logEvent(name, JSON.stringify(params)) and
 * window.AnalyticsWebInterface.setUserProperty(name, value).
 */
public class FirebaseWebBridge implements JavascriptHandler {

    private static final String OBJECT_NAME = "AnalyticsWebInterface";

    private final Context context;

    public FirebaseWebBridge(Context context) {
        this.context = context;
    }

    /**
     * The page reaches the object under this name, so it must match the
     * window.AnalyticsWebInterface calls that the pages make.
     */
    @Override
    public String getObjectName() {
        return OBJECT_NAME;
    }

    @JavascriptInterface
    public void logEvent(String name, String jsonParams) {
        VoxLog.log("Web analytics event: " + name);
        // The instance is looked up again on every call instead of being kept in a field.
        FirebaseAnalytics.getInstance(context).logEvent(name, BundleConverter.bundleFromJson(jsonParams));
    }

    @JavascriptInterface
    public void setUserProperty(String name, String value) {
        VoxLog.log("Web analytics user property: " + name);
        FirebaseAnalytics.getInstance(context).setUserProperty(name, value);
    }
}
