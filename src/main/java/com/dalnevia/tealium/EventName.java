/*
 * Lists analytics event kinds, each carrying the string name used for that event, readable within
 * the package through value.
 */
package com.dalnevia.tealium;

public enum EventName {
    USER_LOGIN("authenticated"),
    USER_LOGOUT("unauthenticated"),
    USER_REGISTER("register"),
    LINK_SELECT("link_selected"),
    MOVIE_SHARED("movie_shared"),
    CINEMA_SELECTED("cinema_selected"),
    MOVIES_TAB_SELECTED("movies_tab"),
    MOVIE_SLIDE("movie_slide"),
    MOVIE_IMPRESSION("movie_impression"),
    TRAILER_PLAYED("trailer_played"),
    SCREEN_VIEW("screen_viewed"),
    SEARCH("search");

    final String value;

    EventName(String value) {
        this.value = value;
    }
}
