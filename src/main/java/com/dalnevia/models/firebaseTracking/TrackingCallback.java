/*
 * Reports a result as either a JSONObject or an Error.
 */
package com.dalnevia.models.firebaseTracking;

import org.json.JSONObject;

public interface TrackingCallback {
    public void onSuccess(JSONObject obj);
    public void onFailure(Error err);
}
