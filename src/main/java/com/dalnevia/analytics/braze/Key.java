/*
 * Property names for Braze event properties; Properties.Builder uses each value string as the
 * property key.
 */
package com.dalnevia.analytics.braze;

public enum Key {

    REGION("region"),
    LANGUAGE("language"),
    MOVIE_TITLE("movie_title"),
    MOVIE_SLUG("movie_slug"),
    CINEMA_NAME("cinema_name"),
    CINEMA_SLUG("cinema_slug"),
    URL("url"),
    TRIGGER_TIME("trigger_time"),

    SHORTCODE("shortCode");

    final String value;

    Key(String value) {
        this.value = value;
    }

}
