/*
 * Drives the app with links on the site's host and checks where each one lands: the navigation
 * destination, the text on screen, or the URL a web view loaded. Every test starts the app and
 * then hands a link to the phone. Paths with a matching screen open inside the app. A path or slug
 * with no screen is expected to leave the app, and the test detects this by capturing what the
 * phone prints to standard output while the link is handled.
 */
package com.dalnevia;

import android.webkit.WebView;

import com.dalnevia.activities.MainActivity;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 16: links into the app, routed through LoadingActivity to MainActivity. */
public class DeepLinkTest extends AppTestBase {
    /**
     * Every link uses this host, so only the path and query differ from test to test.
     */
    private static final String SITE = "https://moviehouse.example";

    @Test
    public void movieLinkOnALaterRunOpensTheMovie() {
        start();
        // The app is closed before the link arrives, so the link itself has to bring MainActivity
        // back before the movie can show.
        phone.close();
        phone.link(SITE + "/movies/starfall-rangers");
        assertTrue(phone.top() instanceof MainActivity);
        assertEquals("movieFragment", phone.destination());
        // The slug "starfall-rangers" must resolve to the movie whose title is shown, not just to
        // the movie screen.
        assertTrue(phone.screen().toString(), phone.screen().contains("Starfall Rangers"));
    }

    @Test
    public void cinemaLinkOpensTheCinema() {
        start();
        phone.link(SITE + "/cinemas/palm-gardens");
        assertEquals("cinemaFragment", phone.destination());
        assertTrue(phone.screen().toString(), phone.screen().contains("Palm Gardens"));
    }

    @Test
    public void comingSoonAndCollectionLinksOpenTheMoviesTab() {
        start();
        phone.link(SITE + "/coming-soon");
        assertEquals("bottom_navigation_menu_movies_fragment", phone.destination());
        // Moving to another tab first means the second link has to bring the user back to Movies,
        // rather than passing because the first link left them there.
        phone.tap("bottom_navigation_menu_showtimes_fragment");
        // The "ar" segment ahead of the path must not stop the collection link from routing to the
        // Movies tab.
        phone.link(SITE + "/ar/movies/family-favourites");
        assertEquals("bottom_navigation_menu_movies_fragment", phone.destination());
    }

    @Test
    public void experienceLinkShowsItsPageOverSettings() {
        start();
        phone.link(SITE + "/experiences/imax");
        assertEquals("navigation_webFragment", phone.destination());
        // The web view must have loaded exactly the link that was opened.
        assertEquals(SITE + "/experiences/imax",
                shadowOf((WebView) phone.find("fragment_web_jsession_web_view")).getLastLoadedUrl());
        // Going back lands on generalFragment, so the page was opened on top of the settings
        // screen rather than in its place.
        phone.back();
        assertEquals("generalFragment", phone.destination());
    }

    @Test
    public void showtimesLinkSelectsItsCinema() {
        start();
        // Here the cinema's slug comes in the c query parameter rather than in the path.
        phone.link(SITE + "/showtimes?c=palm-gardens");
        assertEquals("bottom_navigation_menu_showtimes_fragment", phone.destination());
        assertTrue(phone.screen().toString(), phone.screen().contains("Palm Gardens"));
    }

    @Test
    public void linkWithoutAScreenGoesToTheBrowser() {
        start();
        String unknownPath = outputOf(() -> phone.link(SITE + "/gift-cards"));
        // An unknown path is reported as handed to the browser, and the user stays on the
        // Showtimes tab where they were.
        assertTrue(unknownPath, unknownPath.contains("(outside the app)") && unknownPath.contains("APP_BROWSER"));
        assertEquals("bottom_navigation_menu_showtimes_fragment", phone.destination());

        // A known path with an unknown movie slug must fall back to the browser in the same way.
        String unknownMovie = outputOf(() -> phone.link(SITE + "/movies/no-such-film"));
        assertTrue(unknownMovie, unknownMovie.contains("(outside the app)") && unknownMovie.contains("APP_BROWSER"));
    }

    /** What the phone prints while the action runs (it reports intents that leave the app). */
    private static String outputOf(Runnable action) {
        // Standard output is swapped for an in-memory stream that flushes on each write, and it is
        // restored in finally so a throwing action cannot leave later tests printing into this
        // buffer.
        PrintStream out = System.out;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        System.setOut(new PrintStream(bytes, true));
        try {
            action.run();
        } finally {
            System.setOut(out);
        }
        return bytes.toString();
    }
}
