/*
 * In-app message read by Gson: an id, a type, and content with a title, text, a dismissable flag,
 * an optional action and a recurring flag. assertIntegrity decides whether a parsed payload is
 * complete.
 */
package com.dalnevia.models;

import androidx.annotation.Nullable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Message {

    @Expose
    @SerializedName("uuid")
    public String uuid;

    @Expose
    public String type;

    @Expose
    public MessageContent content;

    private Message() {
    }

    /**
     * Requires the content and its dismissable, title and text. action may be null, and recurring
     * is a primitive that reads as false when its key is absent.
     */
    public boolean assertIntegrity() {
        return uuid != null &&
                type != null &&
                content != null &&
                content.dismissable != null &&
                content.title != null &&
                content.text != null;
    }

    public static class MessageAction {

        @Expose
        @SerializedName("text")
        public String text;

        @Expose
        @SerializedName("url")
        public String url;

        private MessageAction() {
        }
    }

    public static class MessageContent {

        /**
         * Boxed so that an absent key stays null and fails assertIntegrity instead of defaulting
         * to false.
         */
        @Expose
        @SerializedName("dismissable")
        public Boolean dismissable;

        @Expose
        @SerializedName("title")
        public String title;

        @Expose
        @SerializedName("text")
        public String text;

        @Nullable
        @Expose
        @SerializedName("action")
        public MessageAction action;

        @Expose
        public boolean recurring;

        private MessageContent() {
        }
    }
}
