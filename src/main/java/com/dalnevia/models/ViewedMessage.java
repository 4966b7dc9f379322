package com.dalnevia.models;

import java.util.Date;
import java.util.Objects;

/**
 * A message the user has been shown, by uuid, with the time it was shown. Two entries are equal
 * when their uuids are, whatever their dates.
 */
public class ViewedMessage {

    private final String uuid;

    /**
     * Epoch milliseconds, so the stored JSON does not depend on a date format.
     */
    private final long date;

    /**
     * Stamps the entry with the current time; no other date can be given.
     */
    public ViewedMessage(String uuid) {
        this.uuid = uuid;
        this.date = System.currentTimeMillis();
    }

    public Date getDate() {
        return new Date(date);
    }

    /**
     * Only the uuid counts, so in a set a second entry for the same message is already present.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        return Objects.equals(uuid, ((ViewedMessage) obj).uuid);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(uuid);
    }
}
