/*
 * Parses a JSON string with org.json and copies it, key by key, into an Android Bundle. The public
 * entry point screens out empty input and parse failures. The private overload walks one object's
 * keys and recurses into nested objects and object arrays, so a whole tree is converted in one
 * pass.
 */
package com.dalnevia.utils;

import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * Turns a JSON object into analytics parameters: strings, whole numbers (as long), other numbers
 * (as double) and booleans keep their type; nested objects become bundles, and arrays of objects
 * (such as "items") become bundle arrays. Empty or malformed JSON gives an empty bundle.
 */
public class BundleConverter {

    /**
     * Only static methods exist here, so no instance is ever created.
     */
    private BundleConverter() { }

    public static Bundle bundleFromJson(String json) {
        // TextUtils.isEmpty covers both null and "", so neither reaches the parser.
        if (TextUtils.isEmpty(json)) {
            return new Bundle();
        }
        try {
            return bundleFromJson(new JSONObject(json));
        } catch (JSONException e) {
            VoxLog.log("Failed to parse JSON, returning empty Bundle: " + e.getLocalizedMessage());
            return new Bundle();
        }
    }

    private static Bundle bundleFromJson(JSONObject object) throws JSONException {
        Bundle result = new Bundle();
        Iterator<String> keys = object.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // JSONObject.NULL matches none of the branches below, so keys whose value is null are
            // left out of the bundle.
            Object value = object.get(key);
            if (value instanceof String) {
                result.putString(key, (String) value);
            } else if (value instanceof Integer || value instanceof Long) {
                result.putLong(key, ((Number) value).longValue());
            } else if (value instanceof Number) {
                result.putDouble(key, ((Number) value).doubleValue());
            } else if (value instanceof Boolean) {
                result.putBoolean(key, (Boolean) value);
            } else if (value instanceof JSONObject) {
                result.putBundle(key, bundleFromJson((JSONObject) value));
            } else if (value instanceof JSONArray) {
                putArray(result, key, (JSONArray) value);
            }
        }
        return result;
    }

    private static void putArray(Bundle result, String key, JSONArray array) throws JSONException {
        // Only the first element decides the array's kind. An empty array takes the string branch
        // and becomes an empty string array.
        if (array.length() > 0 && array.get(0) instanceof JSONObject) {
            Parcelable[] bundles = new Parcelable[array.length()];
            for (int i = 0; i < array.length(); i++) {
                // Every later element must also be an object, or getJSONObject throws and the
                // whole conversion gives an empty bundle.
                bundles[i] = bundleFromJson(array.getJSONObject(i));
            }
            result.putParcelableArray(key, bundles);
        } else {
            String[] strings = new String[array.length()];
            for (int i = 0; i < array.length(); i++) {
                // Numbers and booleans are turned into text, so [1,true] becomes {"1","true"}.
                strings[i] = array.getString(i);
            }
            result.putStringArray(key, strings);
        }
    }
}
