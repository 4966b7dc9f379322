/*
 * Tests the countdown screen, opened from an action bar item, and the prepare-now action for a
 * signed-in user's food order. The remaining time on each row is read back from the screen text
 * through TIME_LEFT and turned into minutes, so order and the two-hour limit are checked without
 * knowing the clock. The food-order tests share openFoodOrder. It signs in, checks that the
 * prepare download was requested, and goes through the action's dialog to the web view.
 */
package com.dalnevia;

import android.content.res.Resources;
import android.view.View;
import android.webkit.WebView;

import androidx.navigation.Navigation;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 10: sessions starting soon at the selected cinema; job 11: the prepare-now action and its food order. A tall screen shows every row. */
@Config(qualifiers = "w360dp-h3000dp-xhdpi")
public class CountdownTest extends AppTestBase {
    /**
     * Matches a whole text such as 1 hour 5 mins or 45 mins, where the hour part is optional, or
     * the word Now; group 1 holds the hours and group 2 the minutes.
     */
    private static final Pattern TIME_LEFT = Pattern.compile("(?:(\\d+) hour )?(\\d+) mins|Now");

    @Test
    public void countdownListsSessionsWithinTwoHoursSoonestFirst() {
        start("Harbour Point");
        phone.menu("action_bar_countdown_button");
        assertEquals("countdownFragment", phone.destination());

        List<Integer> minutes = minutesLeft();
        // At least four rows are required so that the ordering check compares several values.
        assertTrue(phone.screen().toString(), minutes.size() >= 4);
        List<Integer> sorted = new ArrayList<>(minutes);
        // sort(null) uses natural order, so equality with the shown list means the rows were
        // already ascending, with ties allowed.
        sorted.sort(null);
        assertEquals(sorted, minutes);
        // The limit is strict, so a session exactly 120 minutes away must not be listed.
        assertTrue(minutes.toString(), minutes.stream().allMatch(m -> m < 120));
        assertTrue(shows("The Last Lighthouse") && shows("Starfall Rangers"));
        // Starting soon at Palm Gardens only.
        assertFalse(shows("Paper Kites"));
    }

    @Test
    public void sessionTapWhileSignedOutAsksToSignInOrContinueAsGuest() {
        start("Harbour Point");
        phone.menu("action_bar_countdown_button");
        phone.tap("countdown_row");
        assertEquals("preLoginContainerFragment", phone.destination());
        assertTrue(shows("Log In or Sign Up") && shows("Continue as Guest"));
    }

    @Test
    public void cinemaWithNothingStartingSoonShowsTheEmptyMessage() {
        start("Desert Rose");
        phone.menu("action_bar_countdown_button");
        assertTrue(phone.screen().toString(), shows("There are no showtimes starting in the next two hours."));
        // An empty screen also has no remaining-time texts at all.
        assertTrue(minutesLeft().isEmpty());
    }

    @Test
    public void sessionsOfAMovieMissingFromTheBulkFileAreLeftOut() throws Exception {
        start("Harbour Point");
        // The bulk file still lists Starfall Rangers' sessions, but not the movie.
        importBulk(bulk -> bulk.getAsJsonArray("movies").asList().removeIf(m -> m.getAsJsonObject().get("id").getAsString().equals("M1002")));
        phone.menu("action_bar_countdown_button");
        assertEquals("countdownFragment", phone.destination());
        assertTrue(phone.screen().toString(), shows("The Last Lighthouse"));
        assertFalse(shows("Starfall Rangers"));
    }

    @Test
    public void prepareNowActionOffersToPrepareTheFoodOrder() {
        openFoodOrder();
        // Robolectric's shadow records the last URL given to the WebView; here it is the prepare
        // page for collection IE-5001.
        assertEquals("https://movie-theatre.example/order/prepare/IE-5001",
                shadowOf((WebView) phone.find("fragment_web_jsession_web_view")).getLastLoadedUrl());
    }

    /** Job 15: a food order left past its expiry is closed when the user comes back. */
    @Test
    public void foodOrderLeftPastItsExpiryIsClosedOnReturn() {
        openFoodOrder();
        Resources resources = phone.top().getResources();
        List<String> shown = new ArrayList<>();
        // The listener is added before leaving, so every later destination change is recorded by
        // resource entry name; NavController also reports the current destination at once, which
        // makes the web view the first entry.
        Navigation.findNavController(phone.top(), phone.id("nav_host_fragment")).addOnDestinationChangedListener(
                (controller, destination, args) -> shown.add(resources.getResourceEntryName(destination.getId())));
        phone.home();
        phone.backAfter(31);
        // Exactly two entries are allowed: the web view from registration, then the showtimes tab
        // once the order is closed, so any other navigation fails the test.
        assertEquals(List.of("navigation_webFragment", "bottom_navigation_menu_showtimes_fragment"), shown);
    }

    /** Signed in, a later run downloads the stub's food order at Harbour Point, starting in 20 minutes. */
    private void openFoodOrder() {
        startSignedIn();
        // requests counts the recorded server requests that contain the path, so a value above
        // zero means the signed-in launch ran the prepare download.
        assertTrue(requests("/api/prepare") > 0);

        View label = phone.find("floating_action_button_label");
        assertNotNull("prepare-now action shown on " + phone.screen(), label);
        assertTrue(shows("Prepare Now"));
        phone.tap("floating_action_button_outer_frame");
        assertTrue(phone.dialogTexts().contains("Would you like your food order to be prepared now?"));
        phone.tap("Prepare Now");
        assertEquals("navigation_webFragment", phone.destination());
    }

    private List<Integer> minutesLeft() {
        List<Integer> minutes = new ArrayList<>();
        for (String text : phone.screen()) {
            Matcher m = TIME_LEFT.matcher(text);
            if (m.matches()) {
                // For example, 1 hour 5 mins gives 60 + 5 = 65, 45 mins leaves group 1 null and
                // gives 45, and Now counts as 0.
                minutes.add(text.equals("Now") ? 0
                        : (m.group(1) == null ? 0 : 60 * Integer.parseInt(m.group(1))) + Integer.parseInt(m.group(2)));
            }
        }
        return minutes;
    }

    private boolean shows(String text) {
        // This needs a whole text to match exactly, unlike assertShows, which accepts any text
        // that contains it.
        return phone.screen().contains(text);
    }
}
