/*
 * A named item with a JSON payload. The constructor takes a JsonObject, but the public data field
 * accepts any JsonElement.
 */
package com.dalnevia.models.firebaseTracking;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class FirebaseTrackingItem {
    public String name;
    public JsonElement data;

    public FirebaseTrackingItem(String name, JsonObject data) {
        this.name = name;
        this.data = data;
    }
}
