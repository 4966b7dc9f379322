/*
 * Builds a Gson configured for the app's JSON. It writes nulls out, reads and writes dates as
 * year-month-day, and maps only @Expose fields. Session, Order and Experience are built by their
 * own JsonElement constructors instead of by reflection.
 */
package com.dalnevia.dataManagers;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializer;
import com.dalnevia.models.Experience;
import com.dalnevia.models.Order;
import com.dalnevia.models.Session;

public class VoxGsonBuilder {

    /**
     * Returns a new Gson on every call, so callers share no instance.
     */
    public static Gson getVoxGson() {
        return new GsonBuilder().serializeNulls().setDateFormat("yyyy-MM-dd")
                .excludeFieldsWithoutExposeAnnotation()
                .registerTypeAdapter(Session.class, (JsonDeserializer<Session>) (json, typeOfT, context) -> new Session(json))
                .registerTypeAdapter(Order.class, (JsonDeserializer<Order>) (json, typeOfT, context) -> new Order(json))
                .registerTypeAdapter(Experience.class, (JsonDeserializer<Experience>) (json, typeOfT, context) -> new Experience(json))
                .create();
    }
}
