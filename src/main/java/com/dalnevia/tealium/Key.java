/*
 * Lists the property keys attached to analytics events, each with the string under which
 * Properties.Builder stores its value.
 */
package com.dalnevia.tealium;

public enum Key {
    LANGUAGE("language"),
    REGION("region"),
    CINEMA_NAME("cinema_name"),
    CINEMA_SLUG("cinema_slug"),
    URL("url"),
    MOVIE_NAME("movie_name"),
    MOVIE_GENRE("movie_genre"),
    MOVIE_LANGUAGE("movie_language"),
    MOVIE_CAST("movie_cast"),
    MOVIE_VENUE("movie_venue"),
    EMAIL("email"),
    HASHED_EMAIL("hashed_email"),
    MOVIE_TAB_TITLE("movie_tab_title"),
    /**
     * This key's string is the same as the one used by EventName.SCREEN_VIEW.
     */
    SCREEN("screen_viewed"),
    QUERY("query"),
    MEMBER_ID("member_id"),
    MAFID("mafid"),
    BRAZE_ID("braze_id"),
    CUSTOMER_TYPE("customer_type"),
    /**
     * The constant name and its string differ: values land under "site_section".
     */
    APP_SECTION("site_section"),
    TEALIUM_EVENT("tealium_event");

    final String value;

    Key(String value) {
        this.value = value;
    }
}
