/*
 * These tests cover the showtimes tab: the movie rows for the chosen cinema, the date strip, the
 * cinema picker, a closed cinema, tapping a session while signed out, the layout below the banner
 * and the one-time message popup. Some tests turn filters off so that the tab shows its plain
 * cinema selector. The filters flag is read from the FeatureManager singleton when the test is
 * created and written back after each test. row binds every adapter item into a new view holder
 * and collects its visible texts, so the checks see every movie row, not just those on screen.
 * pick clicks an entry in a list inside the current dialog.
 */
package com.dalnevia;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.navigation.NavBackStackEntry;
import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dalnevia.dataManagers.FeatureManager;
import com.dalnevia.models.FeatureResponse;

import org.junit.After;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class ShowtimesTest extends AppTestBase {
    /**
     * Matches session times such as "2:15 PM" or "11:00 AM 3D".
     */
    private static final String TIME = "\\d{1,2}:\\d{2} [AP]M( 3D)?";
    /**
     * JUnit creates a new instance for each test, so this reads the flag as it stands before that
     * test changes it.
     */
    private final boolean filtersServed = FeatureManager.instance().isFiltersEnabled();

    @After
    public void restoreFeatures() {
        features(filtersServed);
    }

    @Test
    public void listsMovieRowsWithSessionsOfTheChosenCinema() {
        toShowtimes();
        // With filters on, as in the first run, the cinema name appears in the filters bar's
        // selector.
        assertEquals("Harbour Point", text("filters_cinema_selector_cinema_textview"));
        // Both movies have sessions starting within two hours at Harbour Point, whatever the time.
        for (String title : new String[]{"The Last Lighthouse", "Starfall Rangers"}) {
            List<String> row = row(title);
            assertTrue(title + " " + row, row.stream().anyMatch(s -> s.matches(TIME)));
        }
        // Paper Kites has no sessions at Harbour Point, so its row is missing and row returns an
        // empty list.
        assertTrue(row("Paper Kites").isEmpty());
    }

    @Test
    public void dateStripShowsTheNextDaysSessionsWithAfterMidnightGroup() {
        toShowtimes();
        // Index 1 of the date strip is the day after today.
        tapDate(1);
        List<String> row = row("The Last Lighthouse");
        // Texts before the first session, such as the title, are cut off; after-midnight sessions
        // come after their own label.
        assertEquals(List.of("11:00 AM", "2:15 PM", "5:30 PM", "8:45 PM", "After midnight", "12:15 AM"),
                row.subList(row.indexOf("11:00 AM"), row.size()));
    }

    @Test
    public void pickerListsCinemasAndSwitchesTheRows() {
        toShowtimes();
        features(false);
        // Leaving the tab and coming back recreates the showtimes view, so it picks up the
        // filters-off setting.
        reopenShowtimes();
        phone.tap("Harbour Point");
        // The picker lists recent cinemas and all cinemas, with names in capitals.
        assertTrue(phone.dialogTexts().containsAll(List.of("RECENT CINEMAS", "HARBOUR POINT", "PALM GARDENS", "DESERT ROSE")));
        pick("cinema_picker_cinemas", "PALM GARDENS");

        assertNull(phone.dialog());
        // With filters off, the name shows in the plain selector's text view, not in the filters
        // one.
        assertEquals("Palm Gardens", text("cinema_selector_cinema_textview"));
        assertFalse(row("Paper Kites").isEmpty());

        phone.tap("Palm Gardens");
        // Switching back through the recent list must restore Harbour Point's rows.
        pick("cinema_picker_recent_cinemas", "HARBOUR POINT");
        assertEquals("Harbour Point", text("cinema_selector_cinema_textview"));
        assertTrue(row("Paper Kites").isEmpty());
    }

    @Test
    public void closedCinemaShowsItsClosureAndTheEmptyState() {
        toShowtimes();
        // Harbour Point is open, so its closure notice stays hidden.
        assertFalse(view("whatson_cinema_closure_textview").isShown());
        features(false);
        reopenShowtimes();
        phone.tap("Harbour Point");
        pick("cinema_picker_cinemas", "DESERT ROSE");

        assertShows("Desert Rose is closed for refurbishment");
        assertTrue(view("whatson_empty_message").isShown());
        // The empty state's button leads to the movies tab.
        phone.tap("whatson_empty_button");
        assertEquals("bottom_navigation_menu_movies_fragment", phone.destination());
    }

    @Test
    public void sessionTapSignedOutAsksToSignInThenBooksAsGuest() {
        toShowtimes();
        // Taps the first text on screen that looks like a session time.
        phone.tap(phone.screen().stream().filter(s -> s.matches(TIME)).findFirst().orElseThrow());
        assertEquals("preLoginContainerFragment", phone.destination());

        phone.tap("guestButton");
        assertEquals("navigation_webFragment", phone.destination());
        // The booking URL is read from the arguments of the current back stack entry, not from the
        // web view.
        String url = currentEntry().getArguments().getString("url");
        assertTrue(url, url.matches("https://ae\\.moviehouse\\.example/booking/101-M100\\d-\\d{12}"));
    }

    @Test
    public void firstMovieRowIsInSightBelowTheBanner() {
        toShowtimes();
        // getGlobalVisibleRect returns false when no part of the view is visible.
        assertTrue("the first movie row is hidden", phone.find("row_movie_title").getGlobalVisibleRect(new Rect()));
    }

    @Test
    public void messagePopupShowsOnceOnly() {
        onboard();
        // The consent banner may or may not appear, so it is accepted only when shown.
        if (phone.dialogTexts().contains("Accept all")) phone.tap("Accept all");
        assertShows("Welcome back");
        phone.tap("popover_close");
        closeDialogs();

        phone.tap("bottom_navigation_menu_movies_fragment");
        phone.tap("bottom_navigation_menu_showtimes_fragment");
        // Coming back to the tab must not show the popup again.
        assertNull(phone.dialog());

        long asked = requests("/api/message");
        phone.home();
        phone.reopen();
        // The app asks for the message again after reopening but must still not show one it
        // already displayed.
        assertTrue(requests("/api/message") > asked);
        assertFalse(phone.dialogTexts().contains("Welcome back"));
        assertEquals("bottom_navigation_menu_showtimes_fragment", phone.destination());
    }

    /** The first run to the showtimes tab, with the message popup and the consent banner closed. */
    private void toShowtimes() {
        onboard();
        closeDialogs();
    }

    /** A features answer with filters on or off; the showtimes view picks its selector when created. */
    private void features(boolean filters) {
        FeatureResponse response = new FeatureResponse();
        response.filtersEnabled = filters;
        // Countdown keeps its current value, so only the filters flag changes.
        response.countdownEnabled = FeatureManager.instance().isCountdownEnabled();
        FeatureManager.instance().update(response);
    }

    private void reopenShowtimes() {
        phone.tap("bottom_navigation_menu_movies_fragment");
        phone.tap("bottom_navigation_menu_showtimes_fragment");
    }

    private void pick(String list, String name) {
        ListView view = (ListView) phone.dialog().findViewById(phone.id(list));
        for (int i = 0; i < view.getAdapter().getCount(); i++) {
            if (name.equals(view.getAdapter().getItem(i))) {
                // Clicks with a new item view for position i, using i as the item id too.
                view.performItemClick(view.getAdapter().getView(i, null, view), i, i);
                phone.settle(1500);
                return;
            }
        }
        // Fails with the name and list id when the name is absent.
        throw new AssertionError(name + " not in " + list);
    }

    private void tapDate(int index) {
        RecyclerView dates = (RecyclerView) phone.find("date_selector_recyclerview");
        // Scrolling first lays the item out; findViewHolderForAdapterPosition returns null for
        // positions not laid out.
        dates.scrollToPosition(index);
        phone.settle(300);
        dates.findViewHolderForAdapterPosition(index).itemView.performClick();
        phone.settle(1500);
    }

    private View view(String id) {
        return phone.top().findViewById(phone.id(id));
    }

    private String text(String id) {
        return ((TextView) view(id)).getText().toString();
    }

    /** The texts of the showtimes row of that movie as the list binds it; empty when none. */
    @SuppressWarnings({"rawtypes", "unchecked"})
    private List<String> row(String title) {
        RecyclerView list = (RecyclerView) view("whatson_recyclerview");
        RecyclerView.Adapter adapter = list.getAdapter();
        // Returns an empty list when the list has no adapter or is hidden, as in the closed
        // cinema's empty state.
        if (adapter == null || !list.isShown()) return List.of();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // A new holder is made and bound for each position so rows outside the screen are read
            // too.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            List<String> texts = new ArrayList<>();
            texts(holder.itemView, texts);
            // The first visible text of a row is the movie title, matched exactly.
            if (texts.get(0).equals(title)) return texts;
        }
        return List.of();
    }

    private static void texts(View view, List<String> out) {
        // Skips hidden or gone views with all their children; texts are collected depth first in
        // layout order.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView text && text.getText().length() > 0) out.add(text.getText().toString());
        if (view instanceof ViewGroup group) {
            for (int i = 0; i < group.getChildCount(); i++) texts(group.getChildAt(i), out);
        }
    }

    private NavBackStackEntry currentEntry() {
        FragmentActivity activity = (FragmentActivity) phone.top();
        // The nav host is found by its resource id in the top activity's fragment manager.
        NavHostFragment host = (NavHostFragment) activity.getSupportFragmentManager().findFragmentById(phone.id("nav_host_fragment"));
        return host.getNavController().getCurrentBackStackEntry();
    }
}
