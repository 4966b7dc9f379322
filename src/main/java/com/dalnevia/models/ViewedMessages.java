/*
 * Keeps a set of viewed messages that round-trips through Gson JSON: parse restores it, add and
 * contains track entries, clean drops old ones and json writes it back.
 */
package com.dalnevia.models;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.dalnevia.crashHandling.CrashManager;

import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import java.util.stream.Collectors;

public class ViewedMessages {

    private Set<ViewedMessage> messages = new HashSet<>();

    /**
     * Null or empty input gives null, and so does malformed JSON, which is also reported to the
     * crash manager.
     */
    public static ViewedMessages parse(String json) {
        if (json == null || json.isEmpty()) {
            return null;
        }

        try {
            Gson gson = new Gson();
            return gson.fromJson(json, ViewedMessages.class);
        } catch (JsonSyntaxException e) {
            CrashManager.Companion.getSharedCrashManager().logCrash(e);
            return null;
        }
    }

    public boolean add(final ViewedMessage message) {
        if (message == null) {
            return false;
        }

        // Duplicates are judged by ViewedMessage's equals and hashCode.
        if (messages.contains(message)) {
            return false;
        }

        messages.add(message);

        return true;
    }

    /**
     * Keep only messages dated after the cutoff
     * @param field date field for calendar (ex. Calendar.DATE for day)
     * @param amount from today
     */
    public void clean(final int field, final int amount) {
        // A message is kept only if its date is strictly after the cutoff; a negative amount looks
        // back, so clean(Calendar.DATE, -30) keeps about the last thirty days.
        Date cutoff = cutoff(field, amount);
        messages = messages
                .stream()
                .filter(m -> m.getDate().after(cutoff))
                .collect(Collectors.toSet());
    }

    public String json() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }

    public boolean contains(final ViewedMessage message) {
        return messages.contains(message);
    }

    public int size() {
        return messages.size();
    }

    /**
     * The cutoff is the current moment moved by amount units of field, and it keeps the current
     * time of day.
     */
    private Date cutoff(final int field, final int amount) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(field, amount);
        return calendar.getTime();
    }
}
