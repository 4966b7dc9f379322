/*
 * Holds a notification to be shown at a later time: a tag, an absolute trigger time, title, body,
 * string key-value extras and a sub-type. It converts to and from JSON with Gson so it can travel
 * as a single string. Instances come from create(), which returns a Builder whose setters skip
 * empty text and empty maps. The Builder's finalise() copies its values into a new instance.
 * fromJson returns null instead of throwing for null, empty or malformed input, so callers check
 * the result before use.
 */
package com.dalnevia.notifications;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.HashMap;
import java.util.Map;

public class DeferredNotification {

    public enum SubType {
        NONE,
        IEAT_ORDER,
        IEAT_PREPARE
    }

    /**
     * Intent extra key for the sub-type; NotificationJobService stores getType() under it when it
     * builds the tap intent.
     */
    public static final String SUB_TYPE_KEY = "subType";

    public static Builder create(Tag tag, long trigger) {
        return new Builder(tag, trigger);
    }

    @Nullable
    static DeferredNotification fromJson(@Nullable String json) {
        if (json == null || json.isEmpty()) {
            return null;
        }
        try {
            return new Gson().fromJson(json, DeferredNotification.class);
        }
        catch (JsonSyntaxException e) {
            return null;
        }
    }

    @Nullable
    String toJson() {
        try {
            return new Gson().toJson(this);
        }
        catch (JsonSyntaxException e) {
            return null;
        }
    }

    private Tag tag;
    /**
     * Absolute time in milliseconds; Notifications.schedule subtracts the current time from it to
     * get the job's delay.
     */
    private long trigger;
    private String title;
    private String body;
    private Map<String, String> userInfo;
    private SubType type;

    /**
     * No-argument constructor for Gson, which creates the object reflectively and then fills the
     * fields from the JSON.
     */
    private DeferredNotification() {}

    private DeferredNotification(Builder builder) {
        this.tag = builder.tag;
        this.trigger = builder.trigger;
        this.title = builder.title;
        this.body = builder.body;
        // The builder's map is handed over, not copied, so calling userInfo() on the builder after
        // finalise() also changes this notification.
        this.userInfo = builder.userInfo;
        this.type = builder.type;
    }

    public Tag getTag() {
        return tag;
    }

    public long getTrigger() {
        return trigger;
    }

    public String getTitle() {
        return title;
    }

    public String getBody() {
        return body;
    }

    public SubType getType() {
        return type;
    }

    public Map<String, String> getUserInfo() {
        return userInfo;
    }

    @Nullable
    public String getUserInfo(String key) {
        return userInfo.get(key);
    }

    public static class Builder {

        private final Tag tag;
        private final long trigger;
        private final Map<String, String> userInfo = new HashMap<>();

        private String title;
        private String body;
        private SubType type;

        /**
         * A null tag falls back to Tag.DEFAULT, so a notification built here always has a tag.
         */
        private Builder(@Nullable Tag tag, long trigger) {
            if (tag == null) {
                this.tag = Tag.DEFAULT;
            }
            else {
                this.tag = tag;
            }
            this.trigger = trigger;
        }

        /**
         * Null or empty text keeps any earlier value, so title("") never clears a title set
         * before.
         */
        public Builder title(@Nullable String title) {
            if (!TextUtils.isEmpty(title)) {
                this.title = title;
            }
            return this;
        }

        public Builder body(@Nullable String body) {
            if (!TextUtils.isEmpty(body)) {
                this.body = body;
            }
            return this;
        }

        public Builder type(SubType type) {
            this.type = type;
            return this;
        }

        /**
         * Entries are merged into the existing map, and a key already present takes the new value.
         */
        public Builder userInfo(@Nullable Map<String, String> userInfo) {
            if (userInfo != null && !userInfo.isEmpty()) {
                this.userInfo.putAll(userInfo);
            }
            return this;
        }

        /**
         * Null or empty keys are dropped, but a null value is stored for a valid key, so
         * getUserInfo(key) returns null both for an absent key and for a key mapped to null.
         */
        public Builder userInfo(@Nullable String key, @Nullable String value) {
            if (!TextUtils.isEmpty(key)) {
                userInfo.put(key, value);
            }
            return this;
        }

        public DeferredNotification finalise() {
            return new DeferredNotification(this);
        }
    }
}
