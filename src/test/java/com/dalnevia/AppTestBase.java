package com.dalnevia;

import com.dalnevia.data.Store;
import com.dalnevia.dataManagers.DataManager;
import com.dalnevia.device.Phone;
import com.dalnevia.stub.StubServer;
import com.dalnevia.utils.AppSettings;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import static org.junit.Assert.assertTrue;

/** The app against the stub API server, driven through the Phone as a user would. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public abstract class AppTestBase {
    protected StubServer server;
    protected final Phone phone = new Phone();

    @Before
    public void startServer() {
        server = StubServer.start(0);
        AppSettings.setDefaultApiUrl(server.baseUrl() + "api/");
        // The app's static state outlives a test in Robolectric's class loader; a process starts empty.
        Store.shared().deleteAll();
        DataManager.resetRegionalApiContainer();
    }

    @After
    public void stopServer() {
        phone.close();
        server.stop();
    }

    /** A first run through onboarding: region United Arab Emirates, cinema Harbour Point. */
    protected void onboard() {
        phone.launch();
        phone.tap("United Arab Emirates");
        phone.tap("Harbour Point");
    }

    protected void assertShows(String text) {
        List<String> screen = phone.screen();
        screen.addAll(phone.dialogTexts());
        assertTrue("expected \"" + text + "\" on " + screen, screen.stream().anyMatch(s -> s.contains(text)));
    }

    protected long requests(String path) {
        return server.requests().stream().filter(r -> r.contains(path)).count();
    }
}
