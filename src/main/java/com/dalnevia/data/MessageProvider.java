/*
 * Holds one shared table of message text by string key, created lazily on the first instance()
 * call. save swaps in a whole new table, and get wraps a missing entry as an empty Optional.
 */
package com.dalnevia.data;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.Optional;

public class MessageProvider {

    public enum Key {
        AUTHENTICATION_INCENTIVE("offers.benefit."),
        AUTHENTICATION_INCENTIVE_INTRODUCTION("offers.introduction");

        final String value;
        Key(String value) {
            this.value = value;
        }

        public String value() {
            return value;
        }
    }

    private static MessageProvider singleton;

    public static MessageProvider instance() {
        if (singleton == null) {
            singleton = new MessageProvider();
        }
        return singleton;
    }

    /**
     * Replaced as a whole by save, never merged. The map passed to save is kept as is, so later
     * changes the caller makes to it show through get.
     */
    private HashMap<String, String> messages = new HashMap<>();

    /**
     * Returns an empty Optional when the key is absent or maps to null.
     */
    public Optional<String> get(@NonNull String key) {
        String value = messages.get(key);
        if (value != null) {
            return Optional.of(value);
        }
        return Optional.empty();
    }

    public void save(@NonNull HashMap<String, String> messages) {
        this.messages = messages;
    }
}
