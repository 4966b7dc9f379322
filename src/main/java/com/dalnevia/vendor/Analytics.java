/*
 * Contract for an analytics backend: recording consent, logging events by tracking-provider key or
 * by raw name with a Bundle of parameters, and setting UserProperty values.
 */
package com.dalnevia.vendor;

import android.content.Context;
import android.os.Bundle;

import com.dalnevia.data.FirebaseTrackingProvider;
import com.dalnevia.utils.UserProperty;

public interface Analytics {
    void setConsent(Context context);
    void logEvent(Context context, FirebaseTrackingProvider.Key eventKey, Bundle parameters);
    void logEvent(Context context, String event, Bundle parameters);
    void setUserProperty(Context context, UserProperty property);
}
