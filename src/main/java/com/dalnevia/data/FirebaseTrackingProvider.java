/*
 * Holds the tracking event and item definitions passed to setTracking and builds JSON payloads
 * from them. getTrackingBundle finds the event whose name equals a Key's value, gathers the items
 * whose names are among the given identifiers, and merges them into a copy of the event's data
 * under "items". Both lists live on one lazily created instance returned by shared(). Until
 * setTracking runs, lookups give null, empty lists or an empty JSONObject.
 */
package com.dalnevia.data;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.dalnevia.crashHandling.CrashManager;
import com.dalnevia.models.firebaseTracking.FirebaseTrackingEvent;
import com.dalnevia.models.firebaseTracking.FirebaseTrackingItem;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.json.JSONObject;

public class FirebaseTrackingProvider extends EntityProvider {
    private static FirebaseTrackingProvider instance;

    /**
     * The instance is built on the first call and reused afterwards, so every caller reads the
     * same event and item lists.
     */
    public static FirebaseTrackingProvider shared() {
        if (instance == null) {
            instance = new FirebaseTrackingProvider();
        }
        return instance;
    }

    private List<FirebaseTrackingEvent> events = new ArrayList<>();
    private List<FirebaseTrackingItem> items = new ArrayList<>();

    /**
     * Replaces both lists with the ones given rather than merging them, so the previous
     * definitions are dropped.
     */
    public void setTracking(List<FirebaseTrackingEvent> events, List<FirebaseTrackingItem> items) {
        this.events = events;
        this.items = items;
    }

    /**
     * Returns the first event whose name matches exactly, or null when none matches.
     */
    public FirebaseTrackingEvent getEventforName(String name) {
        return events.stream()
                .filter(x -> x.name.equals(name))
                .findFirst()
                .orElse(null);
    }

    /**
     * Unlike the event lookup, this keeps every item with a matching name, so duplicates in the
     * stored list all come back.
     */
    public List<FirebaseTrackingItem> getItemsforIdentifier(String name) {
        return this.items.stream()
                .filter(x -> x.name.equals(name))
                .collect(Collectors.toList());
    }

    /**
     * Wraps the single identifier in a one-element list so both overloads share the same merging
     * logic.
     */
    public JSONObject getTrackingBundle(Key key, String identifier) {
        List<String> identifiers = new ArrayList<>();
        identifiers.add(identifier);
        return getTrackingBundle(key, identifiers);
    }

    /**
     * The identifiers only filter the items, and the items keep the order of the stored list; with
     * stored items a then b and identifiers ["b", "a"], the array holds a then b.
     */
    public JSONObject getTrackingBundle(Key key, List<String> identifiers) {
        FirebaseTrackingEvent event = events.stream().filter(x -> x.name.equals(key.value))
                .findFirst().orElse(null);

        List<FirebaseTrackingItem> items = this.items.stream()
                .filter(x -> identifiers.contains(x.name))
                .collect(Collectors.toList());

        if (event != null && event.data != null) {
            JsonArray itemsJsonArray = new JsonArray();

            // Working on a deep copy keeps the stored event data unchanged when dimensions and the
            // items array are added below.
            JsonElement eventJsonElement = event.data.deepCopy();

            // Despite its name, this flag turns true once the first item has been handled, so only
            // that item's dimensions reach the event.
            boolean firstItem = false;
            for (FirebaseTrackingItem item: items) {
                JsonElement itemJson = item.data.deepCopy();
                // remove strips event_level_dimensions from the item copy before it is added, and
                // returns null when the item has no such key.
                JsonElement dimensions = itemJson.getAsJsonObject().remove("event_level_dimensions");

                itemsJsonArray.add(itemJson);

                if (!firstItem) {
                    if (dimensions != null) {
                        // Each dimension key is copied onto the event's top level, replacing any
                        // key of the same name; first-item dimensions {"zone":"1"} give the event
                        // "zone":"1".
                        dimensions.getAsJsonObject().keySet().forEach(x -> eventJsonElement.getAsJsonObject().add(x, dimensions.getAsJsonObject().get(x)));
                    }
                    firstItem = true;
                }
            }

            // Adding "items" replaces any "items" key the event data already had.
            eventJsonElement.getAsJsonObject().add("items", itemsJsonArray);

            try {
                // Converts the Gson tree to an org.json object through its text form; if that
                // throws, the crash is logged and the empty object below is returned.
                return new JSONObject(eventJsonElement.toString());
            } catch (Exception e) {
                CrashManager.Companion.getSharedCrashManager().logCrash(e);
            }
        }

        // Returned when no event matches the key, the event has no data, or the conversion failed.
        return new JSONObject();
    }

    public enum Key {
        VIEW_ITEM("view_item"),
        VIEW_ITEM_LIST("view_item_list"),
        SELECT_ITEM("select_item"),
        SELECT_SLOT("select_slot"),
        MEMBERSHIP_CHECKOUT_BOOKING("membership_checkout"),
        /**
         * Shares its value with MEMBERSHIP_CHECKOUT_BOOKING, so both look up the same event and
         * differ only in getZone.
         */
        MEMBERSHIP_CHECKOUT_IEAT( "membership_checkout");

        public final String value;

        Key(String value) {
            this.value = value;
        }

        /**
         * The two membership checkout keys map to "1" and "2"; every other key falls through to
         * "3".
         */
        public String getZone() {
            switch (this) {
                case MEMBERSHIP_CHECKOUT_BOOKING:
                    return "1";
                case MEMBERSHIP_CHECKOUT_IEAT:
                    return "2";
                default:
                    return "3";
            }
        }
    }
}
