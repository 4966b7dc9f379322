package com.dalnevia;

import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;

import com.auth0.android.Auth0;
import com.auth0.android.authentication.AuthenticationAPIClient;
import com.auth0.android.authentication.storage.CredentialsManager;
import com.auth0.android.authentication.storage.SharedPreferencesStorage;
import com.auth0.android.result.Credentials;
import com.dalnevia.activities.MainActivity;
import com.dalnevia.activities.OnboardingActivity;
import com.dalnevia.auth0.Authenticator;
import com.dalnevia.utils.AppSettings;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 12: the settings list, its CMS pages, experiences, cookies and the debug screen. */
public class SettingsTest extends AppTestBase {

    /** Signed-in state lives in static storage that outlasts a test. */
    @After
    public void signOut() {
        Authenticator.logout(RuntimeEnvironment.getApplication(), null);
    }

    @Test
    public void settingsListRegionExperiencesIndexablePagesCookiesAndDebugInOrder() {
        openSettings();
        assertEquals(List.of("United Arab Emirates - English", "Experiences", "Contact us", "FAQs",
                        "Terms and conditions", "Privacy policy", "Cookie Preferences", "Debug"),
                phone.screen().subList(0, 8));

        phone.tap("United Arab Emirates - English");
        assertTrue(phone.top() instanceof OnboardingActivity);
    }

    @Test
    public void cmsPageOpensInTheWebView() {
        openSettings();
        phone.tap("FAQs");
        assertEquals("navigation_webFragment", phone.destination());
        assertEquals("https://ae.moviehouse.example/faq", webUrl());
    }

    @Test
    public void experiencesListsTheIndexableExperiencesAndOpensOne() {
        openSettings();
        phone.tap("Experiences");
        assertEquals("experiencesFragment", phone.destination());
        RecyclerView list = (RecyclerView) phone.find("ways_to_watch_recyclerview");
        assertEquals(3, list.getAdapter().getItemCount());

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
        long bulk = requests("/bulk/");

        phone.tap("debug_reset_button");
        assertTrue(phone.top() instanceof MainActivity);
        assertTrue(requests("/bulk/") > bulk);
        assertEquals("AE", AppSettings.getRegion());
        assertTrue(AppSettings.isInitialSetupCompleted());
    }

    private void openSettings() {
        start();
        phone.menu("action_bar_settings_button");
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
}
