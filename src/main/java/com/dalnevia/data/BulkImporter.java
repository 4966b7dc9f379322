/*
 * Imports a gzip-compressed JSON bulk download into the app's stores. importBulkData decompresses
 * and parses the response body into a BulkResponse and loads it into InMemoryDataStore. It then
 * hands its parts to tracking, messages, filters, promotions and collections, and finally sets a
 * region base URL if none is stored. The outcome goes through the callback: any exception thrown
 * along the way reports false.
 */
package com.dalnevia.data;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.dalnevia.crashHandling.CrashManager;
import com.dalnevia.dataManagers.PromotionManager;
import com.dalnevia.dataManagers.VoxGsonBuilder;
import com.dalnevia.models.BulkResponse;
import com.dalnevia.models.Region;
import com.dalnevia.models.firebaseTracking.FirebaseTrackingEvent;
import com.dalnevia.models.firebaseTracking.FirebaseTrackingItem;
import com.dalnevia.utils.AppSettings;
import com.dalnevia.utils.VoxLog;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;

import okhttp3.Response;

public class BulkImporter {

    public interface BulkImportCallback {
        void taskComplete(boolean success);
    }

    public static void importBulkData(final Response response, final BulkImportCallback callback) throws IOException {
        Reader streamReader = null;

        try {
            // A null body skips every import step, yet success is still reported below.
            if (response.body() != null) {
                // The body must be gzip-compressed; a plain body throws here and the import
                // reports false.
                GZIPInputStream zipStream = new GZIPInputStream(response.body().byteStream());
                InputStream stream = new BufferedInputStream(zipStream);
                streamReader = new InputStreamReader(stream);

                BulkResponse bulkResponse = VoxGsonBuilder.getVoxGson().fromJson(streamReader, BulkResponse.class);

                InMemoryDataStore.shared().update(bulkResponse);

                JsonElement firebase = bulkResponse.getTracking().get("firebase");
                if (firebase != null && firebase.isJsonObject()) {
                    setFirebaseTracking(firebase.getAsJsonObject());
                }

                if (bulkResponse.getMessages() != null) {
                    MessageProvider.instance().save(bulkResponse.getMessages());
                }
                FilterProvider.shared().setFilter(bulkResponse.getFilters());
                PromotionManager.instance().addPromotions(bulkResponse.getPromotions());
                CollectionStore.instance().saveCollections(bulkResponse.getCollections());

                migrate();
            }

            // Also reached with a null body, so true can mean nothing was imported.
            callback.taskComplete(true);
        } catch (Exception e) {
            CrashManager.Companion.getSharedCrashManager().logCrash(e);
            VoxLog.exceptionLog(e);
            callback.taskComplete(false);
        } finally {
            // Closing the reader closes the whole chain down to the body stream; when no reader
            // was built, the body is closed directly instead.
            if (streamReader != null) streamReader.close();
            else if (response.body() != null) response.body().close();
        }
    }

    /**
     * Builds one FirebaseTrackingEvent per key of the events object, named by its event_action. It
     * also builds one FirebaseTrackingItem per entry of the items array, named by item_name. Both
     * lists then replace the provider's tracking. A missing events or items member, or a missing
     * name field, throws, and the whole import reports false.
     */
    private static void setFirebaseTracking(JsonObject jsonObject) {
        JsonObject events = jsonObject.getAsJsonObject("events");
        JsonArray items = jsonObject.getAsJsonArray("items");

        List<FirebaseTrackingEvent> firebaseEvents = new ArrayList<>();
        List<FirebaseTrackingItem> firebaseItems = new ArrayList<>();

        events.keySet().forEach(key -> {
            String name = events.get(key).getAsJsonObject().get("event_action").getAsString();
            firebaseEvents.add(new FirebaseTrackingEvent(name, events.get(key).getAsJsonObject()));
        });

        items.forEach(item -> {
            String name = item.getAsJsonObject().get("item_name").getAsString();
            if (name != null)
                firebaseItems.add(new FirebaseTrackingItem(name, item.getAsJsonObject()));
        });

        FirebaseTrackingProvider.shared().setTracking(firebaseEvents, firebaseItems);
    }

    /**
     * Fills the region base URL only when none is stored, taking it from the region for the
     * current locale. An existing value is never overwritten, and an unknown region leaves it
     * null.
     */
    private static void migrate() {
        if (AppSettings.getRegionBaseUrl() == null) {
            Region region = RegionProvider.fetch(AppSettings.getLocale());
            if (region != null) {
                AppSettings.setRegionBaseUrl(region.getBaseUrl());
            }
        }
    }
}
