/*
 * Bundles one tracking event with its list of items. The list reference is stored as given, so
 * later changes the caller makes show through getItems.
 */
package com.dalnevia.models.firebaseTracking;

import java.util.List;

public class FirebaseTracking {
    private final FirebaseTrackingEvent event;
    private final List<FirebaseTrackingItem> items;

    public FirebaseTracking(FirebaseTrackingEvent event, List<FirebaseTrackingItem> items) {
        this.event = event;
        this.items = items;
    }

    public FirebaseTrackingEvent getEvent() {
        return this.event;
    }

    public List<FirebaseTrackingItem> getItems() {
        return this.items;
    }
}
