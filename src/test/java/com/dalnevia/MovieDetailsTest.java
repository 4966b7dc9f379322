/*
 * Opens movie detail pages from the Movies tab after a first run and checks the header, the cinema
 * selector and its sessions, related movies, the coming-soon state, sharing and the trailer
 * player. Session times are matched by pattern rather than by value, except where a test picks a
 * cinema whose sessions it knows. The cinema picker is a dialog: its list is read through the
 * adapter, and a choice is simulated by clicking a row view from that adapter and letting the
 * phone settle.
 */
package com.dalnevia;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MovieDetailsTest extends AppTestBase {
    /**
     * Matches a 12-hour time such as "9:30 PM" or "11:00 AM", optionally followed by " 3D". The
     * hour takes one or two digits, so "4:45 PM" and "12:05 AM" both match.
     */
    private static final String TIME = "\\d{1,2}:\\d{2} [AP]M( 3D)?";

    @Test
    public void showsHeaderSessionsAtTheCinemaAndRelatedMovies() {
        openMovie("The Last Lighthouse");
        assertEquals("movieFragment", phone.destination());
        List<String> screen = phone.screen();
        assertTrue(screen.containsAll(List.of("The Last Lighthouse", "English", "118 min", "Genre: Drama",
                "Starring: Amelia Hart, Jonah Reyes, Layla Nasser", "Subtitles: Arabic",
                "A retired keeper returns to the island lighthouse he swore never to see again, and finds it lit.",
                "You Might Also Like", "Starfall Rangers", "Paper Kites")));
        // Only the shape of the date is checked (two digits, two digits, four digits), so the test
        // does not rest on its value.
        assertTrue(screen.stream().anyMatch(s -> s.matches("Release date: \\d{2}/\\d{2}/\\d{4}")));
        // After onboarding, Harbour Point is expected as the selected cinema.
        assertEquals("Harbour Point", text("cinema_selector_cinema_textview"));
        assertTrue(screen.stream().anyMatch(s -> s.matches(TIME)));
    }

    @Test
    public void relatedMovieNotPlayingAtTheCinemaOpensWithAllCinemas() {
        openMovie("The Last Lighthouse");
        phone.tap("Paper Kites");
        assertEquals("Paper Kites", text("movie_details_header_title"));
        // Paper Kites does not play at Harbour Point, so the selector falls back to All Cinemas
        // and sessions still appear instead of an empty day.
        assertEquals("All Cinemas", text("cinema_selector_cinema_textview"));
        assertTrue(phone.screen().stream().anyMatch(s -> s.matches(TIME)));
    }

    @Test
    public void pickerOffersTheMoviesCinemasAndShowsTheChosenOnesSessions() {
        openMovie("The Last Lighthouse");
        // The phone knows where the user is: the cinemas are sorted by distance below All Cinemas.
        phone.allow();
        // These coordinates are the ones the location tests describe as near Palm Gardens.
        phone.location(24.4549, 54.3773);
        // Tapping the selected cinema's name opens the picker dialog.
        phone.tap("Harbour Point");
        List<String> cinemas = items(list());
        // The picker lists names in upper case, with All Cinemas kept first.
        assertEquals("ALL CINEMAS", cinemas.get(0));
        // The rest is compared as a set, so the distance order of the two cinemas is not pinned;
        // only this movie's two cinemas may appear.
        assertEquals(Set.of("HARBOUR POINT", "PALM GARDENS"), Set.copyOf(cinemas.subList(1, cinemas.size())));

        int palmGardens = cinemas.indexOf("PALM GARDENS");
        // performItemClick needs a row view, so a fresh one is taken from the adapter; the
        // position also serves as the row id.
        list().performItemClick(list().getAdapter().getView(palmGardens, null, list()), palmGardens, palmGardens);
        // Gives the sessions time to reload for the chosen cinema before the screen is read.
        phone.settle(1500);
        assertEquals("Palm Gardens", text("cinema_selector_cinema_textview"));
        // Palm Gardens shows it at 16:45 and 21:30 only; Harbour Point also at 11:00.
        List<String> screen = phone.screen();
        // The 21:30 session appears in 12-hour form as "9:30 PM".
        assertTrue(screen.toString(), screen.contains("9:30 PM"));
        // The 11:00 session exists only at Harbour Point, so its absence shows that the list was
        // reloaded for Palm Gardens.
        assertFalse(screen.contains("11:00 AM"));
    }

    @Test
    public void movieWithoutSessionsSaysComingSoon() {
        openMovie("Ocean of Glass");
        assertEquals("Ocean of Glass", text("movie_details_header_title"));
        assertShows("This movie is coming soon. Check back later for showtimes.");
        // With no sessions, neither the cinema selector nor the date strip is present at all.
        assertNull(phone.find("cinema_selector_cinema_textview"));
        assertNull(phone.find("date_selector_recyclerview"));
    }

    @Test
    public void shareSendsTheMovieTitle() {
        openMovie("The Last Lighthouse");
        // Share is a menu item, clicked through the activity's shadow rather than by finding a
        // view.
        shadowOf(phone.top()).clickMenuItem(phone.id("menu_share"));
        // The share intent is taken from the application's record of started activities.
        Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("Let's watch The Last Lighthouse together!", sent.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void playIconOpensTheTrailerInTheEmbeddedPlayer() {
        openMovie("The Last Lighthouse");
        phone.tap("movie_details_play_icon");
        assertEquals("trailerFragment", phone.destination());
        // The trailer key goes into the embed path, with autoplay, playsinline and rel as fixed
        // query parameters.
        assertEquals("https://www.youtube.com/embed/stubTrlr001?autoplay=1&playsinline=1&rel=0",
                shadowOf(player()).getLastLoadedUrl());
    }

    @Test
    public void trailerGoesFullScreenAndKeepsPlayingInPictureInPicture() {
        openMovie("The Last Lighthouse");
        phone.tap("movie_details_play_icon");
        boolean[] hidden = {false};
        // Simulates the page asking the web view to go full screen; the callback records when the
        // app asks to leave full screen.
        player().getWebChromeClient().onShowCustomView(new View(phone.top()), () -> hidden[0] = true);
        phone.settle(500);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, phone.top().getRequestedOrientation());
        // In full screen the bottom navigation is hidden.
        assertFalse(phone.top().findViewById(phone.id("nav_view")).isShown());

        // Back first leaves full screen instead of the trailer: the hide callback runs, portrait
        // returns and trailerFragment stays the destination.
        phone.back();
        assertTrue(hidden[0]);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, phone.top().getRequestedOrientation());
        assertEquals("trailerFragment", phone.destination());

        phone.home();
        // Pressing home while the trailer screen is open moves the activity into
        // picture-in-picture.
        assertTrue(phone.top().isInPictureInPictureMode());
    }

    /** The first run, then the Movies tab and the movie with that title. */
    private void openMovie(String title) {
        onboard();
        closeDialogs();
        phone.tap("bottom_navigation_menu_movies_fragment");
        phone.tap(title);
    }

    private String text(String id) {
        return ((TextView) phone.find(id)).getText().toString();
    }

    private ListView list() {
        // The picker's list belongs to the dialog, not to the activity's view tree, so it is
        // looked up there.
        return (ListView) phone.dialog().findViewById(phone.id("cinema_picker_cinemas"));
    }

    private static List<String> items(ListView list) {
        ListAdapter adapter = list.getAdapter();
        List<String> items = new ArrayList<>();
        // String.valueOf turns a null item into "null" rather than throwing, so a bad row shows up
        // in the assertion message.
        for (int i = 0; i < adapter.getCount(); i++) items.add(String.valueOf(adapter.getItem(i)));
        return items;
    }

    private WebView player() {
        return (WebView) phone.find("web_video_player");
    }
}
