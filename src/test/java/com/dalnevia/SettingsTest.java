/*
 * These tests walk the settings list and each of its rows: changing the region, a CMS page, the
 * experiences list, cookie consent, the debug reset and logging out. They check the navigation
 * destination, the texts on screen and the stub server's request counts. Each test except the
 * logout one starts with openSettings, which fails early unless the settings destination is shown.
 * webUrl reads the Robolectric shadow of the web view to get the URL that view last loaded.
 */
package com.dalnevia;

import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalnevia.activities.MainActivity;
import com.dalnevia.activities.OnboardingActivity;
import com.dalnevia.auth0.AuthenticationBridge;
import com.dalnevia.auth0.Authenticator;
import com.dalnevia.utils.AppSettings;

import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 12: the settings list, its CMS pages, experiences, cookies and the debug screen. */
public class SettingsTest extends AppTestBase {

    @Test
    public void settingsListInOrderAndTheRegionChangesThere() {
        openSettings();
        // Only the first eight texts are compared, so rows after Debug can change without breaking
        // this; the region row's label pairs the country with the language.
        assertEquals(List.of("United Arab Emirates - English", "Experiences", "Contact us", "FAQs",
                        "Terms and conditions", "Privacy policy", "Cookie Preferences", "Debug"),
                phone.screen().subList(0, 8));

        // The region row leaves MainActivity for onboarding, where choosing a country lists its
        // cinemas; picking one returns to the main screen, and the settings row then names the new
        // region.
        phone.tap("United Arab Emirates - English");
        assertTrue(phone.top() instanceof OnboardingActivity);
        phone.tap("Saudi Arabia");
        assertEquals(List.of("Saudi Arabia", "Corniche Walk", "Olaya Square", "Select Your Cinema"), phone.screen());
        phone.tap("Olaya Square");
        assertTrue(phone.top() instanceof MainActivity);
        assertShows("Olaya Square");
        phone.menu("action_bar_settings_button");
        assertShows("Saudi Arabia - English");
    }

    @Test
    public void cmsPageOpensInTheWebView() {
        openSettings();
        phone.tap("FAQs");
        assertEquals("navigation_webFragment", phone.destination());
        // The destination alone does not prove which page opened, so the web view's last loaded
        // URL is checked as well.
        assertEquals("https://ae.moviehouse.example/faq", webUrl());
    }

    @Test
    public void experiencesListsTheIndexableExperiencesAndOpensOne() {
        openSettings();
        phone.tap("Experiences");
        assertEquals("experiencesFragment", phone.destination());
        RecyclerView list = (RecyclerView) phone.find("ways_to_watch_recyclerview");
        // Three rows are expected: the count of indexable experiences the stub serves.
        assertEquals(3, list.getAdapter().getItemCount());

        // Tapping an experience image opens its page in the same web destination the CMS rows use.
        phone.tap("row_way_to_watch_image");
        assertEquals("navigation_webFragment", phone.destination());
        assertEquals("https://ae.moviehouse.example/experiences/imax", webUrl());
    }

    @Test
    public void cookiesRowShowsTheConsentBanner() {
        openSettings();
        phone.tap("Cookie Preferences");
        assertTrue(phone.dialogTexts().toString(), phone.dialogTexts().contains("Accept all"));
    }

    @Test
    public void debugResetReloadsTheDataKeepingTheRegion() {
        openSettings();
        phone.tap("Debug");
        assertEquals("debugFragment", phone.destination());
        // Bulk requests are counted before the reset, so the later check proves the reset fetched
        // the data again rather than reusing it.
        long bulk = requests("/bulk/");

        phone.tap("debug_reset_button");
        assertTrue(phone.top() instanceof MainActivity);
        assertTrue(requests("/bulk/") > bulk);
        assertEquals("AE", AppSettings.getRegion());
        assertTrue(AppSettings.isInitialSetupCompleted());
    }

    @Test
    public void logoutSignsOutAndEndsTheWebSession() {
        startSignedIn();
        // The session id is read before logging out, so the test can later check that the server
        // dropped that same session.
        String session = AuthenticationBridge.getJsessionId().sessionId;
        assertTrue(server.webSessions().contains(session));
        phone.menu("action_bar_settings_button");
        // When signed in, Log Out sits between Privacy policy and Cookie Preferences, at index 6.
        assertEquals(List.of("Privacy policy", "Log Out", "Cookie Preferences"), phone.screen().subList(5, 8));

        // The first tap opens a confirmation dialog whose button has the same label, so the second
        // tap confirms.
        phone.tap("Log Out");
        assertTrue(phone.dialogTexts().contains("Are you sure you want to log out?"));
        phone.tap("Log Out");
        // Exactly one logout call is required; the failure message prints every request the server
        // received.
        assertTrue(server.requests().toString(), requests("/api/auth/logout") == 1);
        assertFalse(server.webSessions().contains(session));
        assertFalse(Authenticator.hasValidCredentials());
        assertFalse(phone.screen().contains("Log Out"));
    }

    private void openSettings() {
        start();
        phone.menu("action_bar_settings_button");
        // A precondition for every test that opens settings this way.
        assertEquals("generalFragment", phone.destination());
    }

    private String webUrl() {
        return shadowOf((WebView) phone.find("fragment_web_jsession_web_view")).getLastLoadedUrl();
    }
}
