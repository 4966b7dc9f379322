/*
 * Runs queries in the search screen opened from the Movies tab's action bar and checks the results
 * for movies, cinemas and experiences, the screen each result opens, and the message shown when
 * nothing matches. Each test types into the search view by id and then reads the screen's text
 * entries.
 */
package com.dalnevia;

import android.webkit.WebView;


import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 9: search from the action bar over movies, cinemas and experiences. */
public class SearchTest extends AppTestBase {

    @Test
    public void movieQueryListsTheMovieAndOpensIt() {
        openSearch();
        // A lower-case query still finds the title, so matching does not depend on case.
        phone.type("search_searchView", "starfall");
        assertTrue(phone.screen().toString(), shows("Starfall Rangers"));
        assertFalse(shows("No results found."));

        phone.tap("row_movie_image");
        assertEquals("movieFragment", phone.destination());
        assertTrue(shows("Starfall Rangers"));
    }

    @Test
    public void cinemaQueryListsMoviesFirstThenCinemasAndOpensTheCinema() {
        openSearch();
        // One upper-case query matches both the movie and the cinema.
        phone.type("search_searchView", "DESERT");
        List<String> screen = phone.screen();
        int movie = screen.indexOf("Desert Echoes"), cinema = screen.indexOf("Desert Rose");
        // Both results must be present, and the movie must be listed before the cinema.
        assertTrue(screen.toString(), movie >= 0 && cinema > movie);

        phone.tap("Desert Rose");
        assertEquals("cinemaFragment", phone.destination());
        assertTrue(phone.screen().toString(), shows("Desert Rose"));
    }

    @Test
    public void experienceQueryOpensTheExperiencePage() {
        openSearch();
        phone.type("search_searchView", "gold");
        phone.tap("row_way_to_watch_image");
        assertEquals("navigation_webFragment", phone.destination());
        // The experience opens at its full page URL, with the slug in the path.
        assertEquals("https://ae.moviehouse.example/experiences/gold", webUrl());
    }

    @Test
    public void queryWithoutMatchShowsTheEmptyMessageUntilCleared() {
        openSearch();
        phone.type("search_searchView", "zzzz");
        assertTrue(shows("No results found."));

        // Clearing the query hides the message, so it belongs to a query with no results, not to
        // an empty query.
        phone.type("search_searchView", "");
        assertFalse(shows("No results found."));
    }

    /** Search is offered in the action bar of the Movies tab (the Showtimes tab hides it). */
    private void openSearch() {
        start();
        phone.tap("bottom_navigation_menu_movies_fragment");
        phone.menu("action_bar_search_button");
        assertEquals("searchFragment", phone.destination());
    }

    private boolean shows(String text) {
        // Exact match against one text entry of the screen, not a substring search.
        return phone.screen().contains(text);
    }

    private String webUrl() {
        return shadowOf((WebView) phone.find("fragment_web_jsession_web_view")).getLastLoadedUrl();
    }
}
