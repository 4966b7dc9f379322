/*
 * Drives the cinema details screen, reached from the Movies tab through a movie's cinema selector,
 * and checks what it shows and where its buttons lead. Every test starts with openHarbourPoint,
 * which onboards to Harbour Point and accepts the opening dialogs. Web pages are checked through
 * the url argument of the current back-stack entry in the nav host. The map is checked through the
 * next activity intent that Robolectric recorded.
 */
package com.dalnevia;

import android.content.Intent;

import androidx.fragment.app.FragmentActivity;
import androidx.navigation.fragment.NavHostFragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CinemaDetailsTest extends AppTestBase {

    @Test
    public void showsTheCinemaWithItsExperiences() {
        openHarbourPoint();
        assertEquals("cinemaFragment", phone.destination());
        assertTrue(phone.screen().containsAll(List.of("Harbour Point", "Harbour Point Mall, Level 2, Marina Walk, Dubai",
                "Free parking for 4 hours in car park P2 with a validated ticket.", "View on Map", "Contact Us", "Showtimes")));
        // Its listed experiences only: Kids is another cinema's, Standard is not listed anywhere.
        assertNotNull(phone.find("IMAX"));
        assertNotNull(phone.find("Gold"));
        assertNull(phone.find("Kids"));
        assertNull(phone.find("Standard"));
    }

    @Test
    public void showtimesButtonReturnsToTheShowtimesTab() {
        openHarbourPoint();
        phone.tap("cinema_details_button_showtimes");
        assertEquals("bottom_navigation_menu_showtimes_fragment", phone.destination());
        BottomNavigationView tabs = (BottomNavigationView) phone.find("nav_view");
        assertNotNull("bottom navigation shown", tabs);
        // Reaching the showtimes destination is not enough: the bottom bar's selected item must
        // also be that tab, so the highlight follows the navigation.
        assertEquals(phone.id("bottom_navigation_menu_showtimes_fragment"), tabs.getSelectedItemId());
    }

    @Test
    public void contactAndExperiencePagesOpenInTheWebView() {
        openHarbourPoint();
        phone.tap("Contact Us");
        assertEquals("navigation_webFragment", phone.destination());
        // The page is on the chosen region's site, not on the main host.
        assertEquals("https://ae.moviehouse.example/contact-us", webUrl());

        // Back leaves the web view for the cinema screen, so the second tap acts on the same
        // cinema.
        phone.back();
        assertEquals("cinemaFragment", phone.destination());
        phone.tap("Gold");
        assertEquals("navigation_webFragment", phone.destination());
        assertEquals("https://ae.moviehouse.example/experiences/gold", webUrl());
    }

    @Test
    public void viewOnMapOpensTheCinemasLocation() {
        openHarbourPoint();
        phone.find("cinema_details_button_view_map").performClick();
        // Robolectric does not launch the started activity; it only records the intent, and
        // getNextStartedActivity takes it from that record.
        Intent map = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, map.getAction());
        // The geo URI gives the coordinates to six decimals, once as the centre and once in the
        // query, followed by the cinema's name in parentheses as the label.
        assertEquals("geo:25.080500,55.140300?q=25.080500,55.140300(Harbour Point)", map.getData().toString());
    }

    /** The first run, the Movies tab, a movie at Harbour Point, then the cinema's info. */
    private void openHarbourPoint() {
        onboard();
        // The consent banner and popovers are closed so that the tab tap reaches the bottom bar.
        closeDialogs();
        phone.tap("bottom_navigation_menu_movies_fragment");
        phone.tap("The Last Lighthouse");
        // The info view of the movie screen's cinema selector opens the details of the selected
        // cinema, which onboarding set to Harbour Point.
        phone.tap("cinema_selector_info_view");
    }

    private String webUrl() {
        FragmentActivity activity = (FragmentActivity) phone.top();
        // The nav host is looked up by its id in the top activity's fragment manager, and the cast
        // fails if that activity is not a FragmentActivity.
        NavHostFragment host = (NavHostFragment) activity.getSupportFragmentManager().findFragmentById(phone.id("nav_host_fragment"));
        // This reads the argument that the web destination was navigated with, not what the
        // WebView loaded.
        return host.getNavController().getCurrentBackStackEntry().getArguments().getString("url");
    }
}
