package com.dalnevia.notifications;

/**
 * Grouping a push notification with a tag means you can re-create the same type of notification
 * for whatever actions series of state they are related to. The same tag with the same associated ID
 * will result in the existing notification being updated if it's still present.
 *
 * On Oreo and higher, notifications are grouped by channels instead.
 */
public enum Tag {
    /**
     * The constant name is what is stored; value is the string used in the notification tag sent
     * to the manager.
     */
    DEFAULT("default"),
    FIREBASE("firebase"),
    BOOKING("booking");
    // Note: if any of these names change, then a notification that was previously deferred
    // or cached to the device and now holds an older tag name will not be able to be parsed.

    final String value;

    Tag(String value) {
        this.value = value;
    }
}
