/*
 * These tests cover app launch: the first-run onboarding into showtimes, a later launch that goes
 * straight to the main screen, a setup failure that offers Retry, and a reload after the user has
 * been away for more than half an hour. Results are checked through the top activity, the saved
 * region and setup flag, and how many requests of each kind the stub server saw.
 */
package com.dalnevia;

import com.dalnevia.activities.LoadingActivity;
import com.dalnevia.activities.MainActivity;
import com.dalnevia.activities.OnboardingActivity;
import com.dalnevia.stub.StubServer;
import com.dalnevia.utils.AppSettings;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class StartupTest extends AppTestBase {

    @Test
    public void firstRunOnboardsThenOpensShowtimes() {
        phone.launch();
        assertTrue(phone.top() instanceof OnboardingActivity);
        assertShows("Saudi Arabia");
        phone.tap("United Arab Emirates");
        assertEquals("onboarding_cinema_select", phone.destination());
        assertShows("Palm Gardens");
        phone.tap("Harbour Point");

        assertTrue(phone.top() instanceof MainActivity);
        assertEquals("bottom_navigation_menu_showtimes_fragment", phone.destination());
        assertShows("Harbour Point");
        assertEquals("AE", AppSettings.getRegion());
        assertTrue(AppSettings.isInitialSetupCompleted());
        // Onboarding must fetch the UAE English bulk file exactly once.
        assertEquals(1, requests("/bulk/AE-en.json.gz"));
    }

    @Test
    public void laterRunRefreshesDataAndGoesStraightToMain() {
        onboard();
        // A later launch must call the features endpoint again, so that request count must go up.
        long features = requests("/api/features");
        phone.close();
        phone.launch();
        assertTrue(phone.top() instanceof MainActivity);
        assertTrue(requests("/api/features") > features);
    }

    @Test
    public void failedSetupOffersRetry() {
        // The port is taken from the base URL's digits, so the stub can be restarted on the port
        // the app already points at.
        int port = Integer.parseInt(server.baseUrl().replaceAll("\\D+", ""));
        server.stop();
        phone.launch();
        // With the server stopped, setup fails and a retry dialog appears.
        assertNotNull("retry dialog", phone.dialog());

        server = StubServer.start(port);
        phone.tap("Retry");
        assertTrue(phone.top() instanceof OnboardingActivity);
        assertShows("United Arab Emirates");
    }

    @Test
    public void returningAfterHalfAnHourReloads() {
        onboard();
        long bulk = requests("/bulk/");
        phone.home();
        // Thirty-one minutes is just over the half hour the test name refers to.
        phone.backAfter(31);
        // Either activity is accepted because the reload may still be running at this point.
        assertTrue(phone.top() instanceof MainActivity || phone.top() instanceof LoadingActivity);
        assertTrue(requests("/bulk/") > bulk);
    }
}
