package com.dalnevia;

import com.dalnevia.activities.MainActivity;
import com.dalnevia.auth0.AuthenticationBridge;
import com.dalnevia.auth0.Authenticator;
import com.dalnevia.data.Store;
import com.dalnevia.dataManagers.DataManager;
import com.dalnevia.dataManagers.VoxGsonBuilder;
import com.dalnevia.device.Phone;
import com.dalnevia.models.BulkResponse;
import com.dalnevia.stub.StubServer;
import com.dalnevia.utils.AppSettings;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.List;
import java.util.function.Consumer;
import java.util.zip.GZIPInputStream;

import static org.junit.Assert.assertTrue;

/** The app against the stub API server, driven through the Phone as a user would. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public abstract class AppTestBase {
    protected StubServer server;
    protected final Phone phone = new Phone();

    @Before
    public void startServer() throws ReflectiveOperationException {
        server = StubServer.start(0);
        // The API and sign-in both point at this test's stub before the app first runs.
        AppSettings.setDefaultApiUrl(server.baseUrl() + "api/");
        AppSettings.setAuth0Domain(server.baseUrl());
        // The app's static state outlives a test in Robolectric's class loader; a process starts empty.
        Store.shared().deleteAll();
        // The regional API container is cached statically and would still point at the last test's
        // server.
        DataManager.resetRegionalApiContainer();
        // The credentials storage is bound to the context, and the account to the server, of the test that first opened it.
        for (Field field : new Field[]{Authenticator.class.getDeclaredField("account"), Authenticator.class.getDeclaredField("credentialsManager"),
                Authenticator.class.getDeclaredField("storage"), AuthenticationBridge.class.getDeclaredField("jsessionId")}) {
            field.setAccessible(true);
            // Nulling the static fields makes the next use build them again for this test.
            field.set(null, null);
        }
    }

    @After
    public void stopServer() {
        phone.close();
        server.stop();
    }

    /** A first run through onboarding: region United Arab Emirates, cinema Harbour Point. */
    protected void onboard() {
        onboard("Harbour Point");
    }

    /** A first run through onboarding to the main screen, in the United Arab Emirates. */
    protected void onboard(String cinema) {
        phone.launch();
        phone.tap("United Arab Emirates");
        phone.tap(cinema);
        // Waits up to 40 settles for the main screen. It does not fail if that screen never
        // appears; the callers' assertions do.
        for (int i = 0; i < 40 && !(phone.top() instanceof MainActivity); i++) phone.settle(500);
    }

    /** A first run to the main screen at Harbour Point, consent rejected and the message popup closed. */
    protected void start() {
        start("Harbour Point");
    }

    protected void start(String cinema) {
        onboard(cinema);
        // Up to three opening dialogs: the consent banner is rejected, anything else is dismissed
        // with back.
        for (int i = 0; i < 3 && phone.dialog() != null; i++) {
            if (phone.dialogTexts().contains("Reject all")) phone.tap("Reject all");
            else phone.back();
        }
    }

    /** Closes the opening dialogs, accepting the consent banner. */
    protected void closeDialogs() {
        // Up to four dialogs: the consent banner is accepted, the popover is closed.
        for (int i = 0; i < 4 && phone.dialog() != null; i++) {
            phone.tap(phone.dialogTexts().contains("Accept all") ? "Accept all" : "popover_close");
        }
    }

    /** A later run, signed in. */
    protected void startSignedIn() {
        start();
        signIn();
        // Closing and launching again is a later run that must start from the stored credentials.
        phone.close();
        phone.launch();
        assertTrue(phone.top() instanceof MainActivity);
    }

    /** Signs in from the Account tab's Log In button, through the stub server's sign-in. */
    protected void signIn() {
        phone.tap("bottom_navigation_menu_account_fragment");
        phone.tap("loginButton");
        // The stub completes sign-in within the tap, so credentials are valid straight after.
        assertTrue(Authenticator.hasValidCredentials());
    }

    protected void assertShows(String text) {
        List<String> screen = phone.screen();
        // Dialog texts count as shown too.
        screen.addAll(phone.dialogTexts());
        assertTrue("expected \"" + text + "\" on " + screen, screen.stream().anyMatch(s -> s.contains(text)));
    }

    /** Puts the stub's bulk file for the United Arab Emirates in English into the store, changed first. */
    protected void importBulk(Consumer<JsonObject> change) throws IOException {
        // The file is read straight from the stub, not through the app's download.
        try (Reader reader = new InputStreamReader(new GZIPInputStream(new URL(server.baseUrl() + "bulk/AE-en.json.gz").openStream()))) {
            JsonObject bulk = JsonParser.parseReader(reader).getAsJsonObject();
            change.accept(bulk);
            // Parsed with the app's own Gson, so the changed JSON goes through the same mapping as
            // a real download.
            Store.shared().update(VoxGsonBuilder.getVoxGson().fromJson(bulk, BulkResponse.class));
        }
    }

    protected long requests(String path) {
        // Counts every recorded request containing the path as a substring.
        return server.requests().stream().filter(r -> r.contains(path)).count();
    }
}
