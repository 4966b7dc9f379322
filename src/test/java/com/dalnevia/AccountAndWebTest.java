package com.dalnevia;

import android.webkit.CookieManager;
import android.webkit.WebView;

import com.auth0.android.Auth0;
import com.auth0.android.authentication.AuthenticationAPIClient;
import com.auth0.android.authentication.storage.CredentialsManager;
import com.auth0.android.authentication.storage.SharedPreferencesStorage;
import com.auth0.android.result.Credentials;
import com.dalnevia.activities.MainActivity;
import com.dalnevia.auth0.Authenticator;
import com.dalnevia.utils.AppSettings;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Date;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 13-15: the Offers and Food tabs, the Account tab, and booking in the web view. */
public class AccountAndWebTest extends AppTestBase {

    /** Signed-in state lives in static storage that outlasts a test. */
    @After
    public void signOut() {
        Authenticator.logout(RuntimeEnvironment.getApplication(), null);
    }

    @Test
    public void accountTabSignedOutOffersLoginWithoutGuest() {
        start();
        phone.tap("bottom_navigation_menu_account_fragment");
        assertEquals("bottom_navigation_menu_account_fragment", phone.destination());
        assertTrue(phone.screen().toString(), shows("Log In or Sign Up"));
        assertFalse(shows("Continue as Guest"));

        // No sign-in page can open here: the failed sign-in leaves the pre-login shown.
        phone.tap("loginButton");
        assertEquals("bottom_navigation_menu_account_fragment", phone.destination());
        assertTrue(shows("Log In or Sign Up"));
    }

    @Test
    public void offersTabLoadsTheOffersPage() {
        start();
        phone.tap("bottom_navigation_menu_offers_fragment");
        assertEquals("https://ae.moviehouse.example/offers", landingUrl());
    }

    @Test
    public void foodTabLoadsTheFoodPageAndClearsTheUpcomingOrderBadge() throws Exception {
        startSignedIn();
        BottomNavigationView tabs = (BottomNavigationView) phone.find("nav_view");
        int food = phone.id("bottom_navigation_menu_ieat_fragment");
        assertNotNull("badge for the stub's order starting in 20 minutes", tabs.getBadge(food));

        phone.tap("bottom_navigation_menu_ieat_fragment");
        assertEquals(server.baseUrl() + "food-and-drinks", landingUrl());
        assertNull(tabs.getBadge(food));
    }

    @Test
    public void bookingPageLoadsWithTheAppHeadersAndAsksBeforeLeaving() {
        start();
        phone.menu("action_bar_countdown_button");
        phone.tap("countdown_row");
        phone.tap("guestButton");
        assertEquals("navigation_webFragment", phone.destination());
        assertTrue(webUrl(), webUrl().startsWith("https://ae.moviehouse.example/booking/101-"));
        Map<String, String> headers = shadowOf((WebView) phone.find("fragment_web_jsession_web_view")).getLastAdditionalHttpHeaders();
        assertEquals(AppSettings.getDeviceIdentifier(), headers.get("Device-Identifier"));
        assertTrue(headers.toString(), headers.containsKey("Application-Name") && headers.containsKey("X-acf-sensor-data"));

        phone.back();
        assertTrue(phone.dialogTexts().contains("Leave Booking?"));
        phone.tap("Cancel");
        assertEquals("navigation_webFragment", phone.destination());
        phone.back();
        phone.tap("Yes");
        assertEquals("countdownFragment", phone.destination());
    }

    @Test
    public void pageOutsideABookingClosesWithoutAsking() {
        start();
        phone.menu("action_bar_settings_button");
        phone.tap("FAQs");
        assertEquals("navigation_webFragment", phone.destination());
        phone.back();
        assertNull(phone.dialog());
        assertEquals("generalFragment", phone.destination());
    }

    private void start() {
        onboard();
        for (int i = 0; i < 40 && !(phone.top() instanceof MainActivity); i++) phone.settle(500);
        for (int i = 0; i < 3 && phone.dialog() != null; i++) {
            if (phone.dialogTexts().contains("Reject all")) phone.tap("Reject all");
            else phone.back();
        }
    }

    /** A later run, signed in. */
    private void startSignedIn() throws ReflectiveOperationException {
        start();
        signIn();
        phone.close();
        phone.launch();
        assertTrue(phone.top() instanceof MainActivity);
    }

    /**
     * Stores credentials as Auth0's sign-in leaves them (the sign-in service can't run here). The app
     * keeps its credentials storage in a static field, bound to the first test's context: it is
     * dropped so that it opens this test's.
     */
    private static void signIn() throws ReflectiveOperationException {
        for (String name : new String[]{"credentialsManager", "storage"}) {
            Field field = Authenticator.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
        new CredentialsManager(new AuthenticationAPIClient(new Auth0("YOUR_AUTH0_CLIENT_ID", "identity.group-login.example")),
                new SharedPreferencesStorage(RuntimeEnvironment.getApplication()))
                .saveCredentials(new Credentials(null, "stub-access-token", "Bearer", null,
                        new Date(System.currentTimeMillis() + 3_600_000L), "openid"));
    }

    private String webUrl() {
        return shadowOf((WebView) phone.find("fragment_web_jsession_web_view")).getLastLoadedUrl();
    }

    private String landingUrl() {
        return shadowOf((WebView) phone.find("fragment_webview")).getLastLoadedUrl();
    }

    private boolean shows(String text) {
        return phone.screen().contains(text);
    }
}
