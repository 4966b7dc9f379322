/*
 * Exercises the filters screen reached from the Showtimes and Movies tabs: ticking options, the
 * effect of applying them on each list, the breadcrumb that names an applied filter, and the
 * observers of the shared filter manager. Active filters and the selected date are process-wide,
 * so each test starts and ends by clearing both. Most tests go through openShowtimesFilters, which
 * picks Tomorrow on Showtimes before opening the filters screen.
 */
package com.dalnevia;

import android.widget.TextView;

import androidx.lifecycle.LifecycleOwner;

import com.dalnevia.dataManagers.DataManager;
import com.dalnevia.utils.ActiveFilterManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;

import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Job 5: the filters screen for the Showtimes and Movies tabs. A tall screen lays out every row. */
@Config(qualifiers = "w360dp-h3000dp-xhdpi")
public class FilterTest extends AppTestBase {

    /**
     * Runs both before and after every test, because the singleton's filters and the static
     * selected date would otherwise carry from one test into the next.
     */
    @Before
    @After
    public void noFilters() {
        ActiveFilterManager.shared().clearActiveFilters();
        // Null drops the date a test picked, such as Tomorrow.
        DataManager.setSelectedDate(null);
    }

    @Test
    public void genreFilterNarrowsShowtimesWithABreadcrumb() {
        openShowtimesFilters();
        assertTrue(shows("Genre") && shows("Language"));
        phone.tap("Action");
        // The section of the ticked option reports how many of its options are ticked.
        assertTrue(shows("1 selected"));

        phone.tap("apply_filters_button");
        assertEquals("bottom_navigation_menu_showtimes_fragment", phone.destination());
        assertTrue(phone.screen().toString(), shows("Starfall Rangers") && shows("Night Orbit"));
        // The drama and the comedy disappear, so applying the filter removes sessions rather than
        // only reordering them.
        assertFalse(shows("The Last Lighthouse") || shows("Laugh Track"));
        // The breadcrumb row names the option that was applied.
        assertEquals("Action", ((TextView) phone.find("row_filter_breadcrumb_text")).getText().toString());
    }

    @Test
    public void clearRemovesEveryTickedOption() {
        openShowtimesFilters();
        // The apply button's label before any tick is the baseline: it must change once options
        // are ticked and return to exactly this text after a clear.
        String all = applyText();
        phone.tap("Drama");
        phone.tap("Arabic");
        // Drama and Arabic sit in different sections, so one "1 selected" entry is expected rather
        // than a count of two.
        assertTrue(shows("1 selected"));
        assertFalse(all.equals(applyText()));

        phone.tap("clear_filters_button");
        assertFalse(shows("1 selected"));
        // After the clear no breadcrumb view exists at all.
        assertNull(phone.find("row_filter_breadcrumb_text"));
        assertEquals(all, applyText());
    }

    @Test
    public void screenObservingTheFiltersSeesEachTickAndTheClear() {
        openShowtimesFilters();
        // Starts at -1 so that a callback that never fires cannot pass for an empty filter list.
        AtomicInteger shown = new AtomicInteger(-1);
        // The filter screen's activity is the lifecycle owner, so the observer is live while that
        // screen is shown; it records the size of each filter list it receives.
        ActiveFilterManager.shared().addActiveFilterObserver((LifecycleOwner) phone.top(), filters -> shown.set(filters.size()));
        phone.tap("Drama");
        assertEquals(1, shown.get());
        phone.tap("Arabic");
        assertEquals(2, shown.get());
        phone.tap("clear_filters_button");
        // Clearing must notify observers with an empty list, not only redraw the screen.
        assertEquals(0, shown.get());
    }

    @Test
    public void tappingTheBreadcrumbRemovesItsFilter() {
        openShowtimesFilters();
        phone.tap("Drama");
        phone.tap("apply_filters_button");
        assertFalse(shows("Starfall Rangers"));

        // Tapping the breadcrumb drops its filter without reopening the filters screen, so the
        // action movie and the drama both return.
        phone.tap("row_filter_breadcrumb_text");
        assertNull(phone.find("row_filter_breadcrumb_text"));
        assertTrue(phone.screen().toString(), shows("Starfall Rangers") && shows("The Last Lighthouse"));
    }

    @Test
    public void moviesTabFilterKeepsOnlyThatGenre() {
        start();
        phone.tap("bottom_navigation_menu_movies_fragment");
        assertTrue(phone.screen().toString(), shows("Starfall Rangers"));
        // The Movies tab opens the same filterFragment from a selector with the same id as on
        // Showtimes.
        phone.tap("filter_selector_layout");
        assertEquals("filterFragment", phone.destination());
        phone.tap("Comedy");
        phone.tap("apply_filters_button");

        assertEquals("bottom_navigation_menu_movies_fragment", phone.destination());
        assertTrue(phone.screen().toString(), shows("Laugh Track"));
        assertFalse(shows("Starfall Rangers"));
    }

    /** Tomorrow has the stub's whole day of sessions at any hour of today. */
    private void openShowtimesFilters() {
        start();
        phone.tap("Tomorrow");
        phone.tap("filter_selector_layout");
        assertEquals("filterFragment", phone.destination());
    }

    private String applyText() {
        // Only labels are compared by the tests, never parsed, so any wording change in the button
        // keeps them working.
        return ((TextView) phone.find("apply_filters_button")).getText().toString();
    }

    private boolean shows(String text) {
        // The screen is a list of text entries, so this is an exact match against one entry, not a
        // substring search.
        return phone.screen().contains(text);
    }
}
