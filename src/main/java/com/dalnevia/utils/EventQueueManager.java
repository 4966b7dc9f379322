/*
 * Batches view-item-list tracking objects and sends them as one analytics event. Item names stay
 * in seenQueue across batches until clearViewedItems is called, and once four tracking objects are
 * queued, logViewItemListEvents sends all their item names together and empties the queue.
 */
package com.dalnevia.utils;

import com.dalnevia.Application;
import com.dalnevia.data.FirebaseTrackingProvider;
import com.dalnevia.models.firebaseTracking.FirebaseTracking;
import com.dalnevia.models.firebaseTracking.FirebaseTrackingItem;

import java.util.ArrayList;

import org.json.JSONObject;

public class EventQueueManager {

    private final ArrayList<FirebaseTracking> queue = new ArrayList<>();
    private final ArrayList<String> seenQueue = new ArrayList<>();

    private static EventQueueManager singleton;

    public static EventQueueManager instance() {
        if (singleton == null) {
            singleton = new EventQueueManager();
        }
        return singleton;
    }


    public void addEventToViewItemListQueue(FirebaseTracking firebaseTracking) {

        // A tracking object is queued once when it has at least one new item name.
        for (FirebaseTrackingItem item : firebaseTracking.getItems()) {
            if (!seenQueue.contains(item.name)) {
                seenQueue.add(item.name);
                if (!queue.contains(firebaseTracking)) {
                    queue.add(firebaseTracking);
                }
            }
        }

        // Example: adding four objects that each carry an unseen name reaches size 4 and flushes;
        // an object whose names were all seen is never queued.
        if (queue.size() >= 4) {

            logViewItemListEvents();
        }
    }

    public void clearViewedItems(){
        seenQueue.clear();
    }

    /**
     * Collects every item name from every queued object, including names seen in earlier objects;
     * nothing is sent for an empty queue, and the queue is cleared only after tracking.
     */
    public void logViewItemListEvents() {

        ArrayList<String> skuValues = new ArrayList<>();
        for (FirebaseTracking tracking : queue) {
            tracking.getItems().forEach(firebaseTrackingItem -> {
                skuValues.add(firebaseTrackingItem.name);
            });
        }

        if (!queue.isEmpty()) {
            JSONObject params = FirebaseTrackingProvider.shared().getTrackingBundle(FirebaseTrackingProvider.Key.VIEW_ITEM_LIST, skuValues);
            AnalyticsEvent.track(AnalyticsEvent.AdjustEventToken.VIEW_ITEM_LIST, Application.getContext(), FirebaseTrackingProvider.Key.VIEW_ITEM_LIST.value, params);
            queue.clear();
        }
    }
}
