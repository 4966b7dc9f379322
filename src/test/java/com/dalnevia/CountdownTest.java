package com.dalnevia;

import android.view.View;
import android.webkit.WebView;

import com.auth0.android.Auth0;
import com.auth0.android.authentication.AuthenticationAPIClient;
import com.auth0.android.authentication.storage.CredentialsManager;
import com.auth0.android.authentication.storage.SharedPreferencesStorage;
import com.auth0.android.result.Credentials;
import com.dalnevia.activities.MainActivity;
import com.dalnevia.auth0.Authenticator;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.lang.reflect.Field;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 10: sessions starting soon at the selected cinema; job 11: the prepare-now action. A tall screen shows every row. */
@Config(qualifiers = "w360dp-h3000dp-xhdpi")
public class CountdownTest extends AppTestBase {
    private static final Pattern TIME_LEFT = Pattern.compile("(?:(\\d+) hour )?(\\d+) mins|Now");

    /** Signed-in state lives in static storage that outlasts a test. */
    @After
    public void signOut() {
        Authenticator.logout(RuntimeEnvironment.getApplication(), null);
    }

    @Test
    public void countdownListsSessionsWithinTwoHoursSoonestFirst() {
        start("Harbour Point");
        phone.menu("action_bar_countdown_button");
        assertEquals("countdownFragment", phone.destination());

        List<Integer> minutes = minutesLeft();
        assertTrue(phone.screen().toString(), minutes.size() >= 4);
        List<Integer> sorted = new ArrayList<>(minutes);
        sorted.sort(null);
        assertEquals(sorted, minutes);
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
        assertTrue(minutesLeft().isEmpty());
    }

    private void start(String cinema) {
        phone.launch();
        phone.tap("United Arab Emirates");
        phone.tap(cinema);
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

    private List<Integer> minutesLeft() {
        List<Integer> minutes = new ArrayList<>();
        for (String text : phone.screen()) {
            Matcher m = TIME_LEFT.matcher(text);
            if (m.matches()) {
                minutes.add(text.equals("Now") ? 0
                        : (m.group(1) == null ? 0 : 60 * Integer.parseInt(m.group(1))) + Integer.parseInt(m.group(2)));
            }
        }
        return minutes;
    }

    private boolean shows(String text) {
        return phone.screen().contains(text);
    }
}
