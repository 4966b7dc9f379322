/*
 * Tests the services the application brings up, each driven from outside through the phone helper
 * or a direct call: the consent banner and the analytics it gates, notifications scheduled by a
 * web page's script, pushes, crash logging of unreadable input, in-app updates, Braze consent
 * links posted to the test server, and a countdown tied to the user's location. Before every test,
 * the singletons that a new process would start empty are reset by reflection and
 * Application.onCreate runs again, so each test begins from a fresh start-up. Most tests then
 * finish the first run and dismiss the welcome dialog through onMainScreen before they act.
 */
package com.dalnevia;

import android.app.AlertDialog;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.os.Looper;

import com.braze.enums.Channel;
import com.braze.ui.BrazeDeeplinkHandler;
import com.dalnevia.activities.MainActivity;
import com.dalnevia.notifications.DeferredNotification;
import com.dalnevia.tealium.TealiumManager;
import com.dalnevia.updates.ApplicationUpdateManager;
import com.dalnevia.utils.Locator;
import com.dalnevia.utils.OneTrustManager;
import com.dalnevia.web.IEatNotificationJavascriptHandler;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The services the app starts: consent, notifications and pushes, crash logging, Braze, in-app updates,
 * location; what starts them from outside the app (a page's script, a push, the store, a GPS fix) comes
 * through the phone.
 */
public class ServicesTest extends AppTestBase {

    /**
     * The application Robolectric created; restartProcess calls its onCreate again.
     */
    private final Application app = (Application) RuntimeEnvironment.getApplication();

    @Before
    public void freshProcess() throws Exception {
        restartProcess();
    }

    // Consent (job 19)

    @Test
    public void acceptAllStartsTheGatedAnalyticsNowAndAtTheNextStart() throws Exception {
        onMainScreen();
        assertTrue(bannerShowing());
        // The Tealium instance stays null until consent allows it.
        assertNull(tealium());

        phone.tap("Accept all");
        assertFalse(bannerShowing());
        assertTrue(OneTrustManager.shared().isTargetingAllowed());
        // Accepting starts the analytics straight away, without waiting for a restart.
        assertNotNull(tealium());

        phone.close();
        restartProcess();
        // With consent already stored, onCreate alone must create Tealium, before any screen
        // opens.
        assertNotNull("stored consent applied at start-up", tealium());
        phone.launch();
        waitFor(() -> phone.top() instanceof MainActivity);
        // The banner does not come back once consent is stored.
        assertFalse(bannerShowing());
    }

    @Test
    public void rejectAllLeavesTheGatedAnalyticsOff() throws Exception {
        onMainScreen();
        phone.tap("Reject all");
        assertFalse(bannerShowing());
        assertFalse(OneTrustManager.shared().isTargetingAllowed());
        assertNull(tealium());
    }

    @Test
    public void analyticsAreSentUnderTheirKeysAndEventNames() throws Exception {
        onMainScreen();
        phone.tap("Accept all");
        phone.tap("bottom_navigation_menu_movies_fragment");
        phone.menu("action_bar_settings_button");
        phone.tap("FAQs");
        // Tealium's log lines under its tag are collected, and only those beginning with "track"
        // are kept.
        List<String> tracked = ShadowLog.getLogsForTag("Tealium").stream()
                .map(log -> log.msg).filter(msg -> msg.startsWith("track")).toList();
        // A screen view is logged with its event name both in the call and in its data.
        assertTrue(tracked.toString(), tracked.stream().anyMatch(msg -> msg.contains(" view screen_viewed: {")
                && msg.contains("tealium_event=screen_viewed")));
        assertTrue(tracked.toString(), tracked.stream().anyMatch(msg -> msg.contains(" event link_selected: {")
                && msg.contains("customer_type=guest")));
        // Every tracked call, whether a screen view or an event, must carry both identifiers.
        assertTrue(tracked.toString(), tracked.stream().allMatch(msg -> msg.contains("braze_id=") && msg.contains("mafid=")));
    }

    // Notifications (job 17)

    @Test
    public void webPageNotificationIsScheduledPostedAndOpensItsLink() throws Exception {
        onMainScreen();
        phone.menu("action_bar_settings_button");
        phone.tap("FAQs");
        // The page's script hands the handler a notification one hour ahead. The trigger is cut to
        // whole minutes, so the delay can be up to a minute short of 3,600,000 ms and is checked
        // against 3,500,000.
        phone.page("iEatNotificationHandler", notificationJson(trigger(System.currentTimeMillis() + 3600_000L),
                "https://moviehouse.example/coming-soon"));
        assertTrue(onlyJob().getMinLatencyMillis() > 3500_000L);

        // Runs the pending jobs now, which posts the notification without waiting the hour.
        phone.jobs();
        // The posted notification shows the title and body joined by ": ".
        assertEquals(List.of("Your order is ready: Collect it at the counter"), phone.notifications());
        phone.notification();
        // The notification's link, the coming-soon path, opens the Movies tab as the same deep
        // link would.
        assertEquals("bottom_navigation_menu_movies_fragment", phone.destination());
    }

    @Test
    public void twoNotificationsForOneLinkEachOpenWithTheirOwnType() throws Exception {
        onMainScreen();
        phone.menu("action_bar_settings_button");
        phone.tap("FAQs");
        // The trigger is now, so the job is due at once.
        String order = notificationJson(trigger(System.currentTimeMillis()), "https://moviehouse.example/coming-soon");
        phone.page("iEatNotificationHandler", order);
        // Same identifier and link, with only the type changed; both must survive, giving two
        // notifications.
        phone.page("iEatNotificationHandler", order.replace("IEAT_ORDER", "IEAT_PREPARE"));
        phone.jobs();
        assertEquals(2, phone.notifications().size());

        phone.notification();
        // The first notification opened carries IEAT_PREPARE and the second IEAT_ORDER, so each
        // one keeps its own type in the intent it opens.
        assertEquals(DeferredNotification.SubType.IEAT_PREPARE, phone.top().getIntent().getSerializableExtra(DeferredNotification.SUB_TYPE_KEY));
        phone.notification();
        assertEquals(DeferredNotification.SubType.IEAT_ORDER, phone.top().getIntent().getSerializableExtra(DeferredNotification.SUB_TYPE_KEY));
    }

    @Test
    public void malformedNotificationFromThePageSchedulesNothing() {
        IEatNotificationJavascriptHandler handler = new IEatNotificationJavascriptHandler();
        // An empty string and broken JSON must both be handled without throwing and without
        // scheduling a job.
        handler.handle("");
        handler.handle("{not json");
        assertTrue(app.getSystemService(JobScheduler.class).getAllPendingJobs().isEmpty());
    }

    @Test
    public void pushIsPostedAndOpensTheApp() throws Exception {
        onMainScreen();
        phone.home();
        // The push arrives while the app is in the background.
        phone.push(Map.of("title", "Tonight only", "body", "Two tickets for one"));
        assertEquals(List.of("Tonight only: Two tickets for one"), phone.notifications());
        phone.notification();
        assertTrue(phone.top() instanceof MainActivity);
        // Opening the notification also removes it.
        assertTrue(phone.notifications().isEmpty());
    }

    @Test
    public void laterPushOpensWithItsOwnTrackingUrl() throws Exception {
        onMainScreen();
        phone.home();
        phone.push(Map.of("title", "Tonight only", "body", "Two tickets for one", "trackingURL", "https://moviehouse.example/t/1"));
        phone.push(Map.of("title", "Last call", "body", "Doors close at nine", "trackingURL", "https://moviehouse.example/t/2"));
        phone.notification();
        // The opened app receives the later push's tracking URL, not the first push's.
        assertEquals("https://moviehouse.example/t/2", phone.top().getIntent().getStringExtra(MainActivity.NOTIFICATION_OPENED));
    }

    // Crash logging (job 20)

    @Test
    public void unreadableTriggerIsLoggedToTheCrashPlatformAndScheduledAtOnce() {
        // "soon" cannot be parsed as a date, and passing no url leaves userInfo out of the JSON.
        new IEatNotificationJavascriptHandler().handle(notificationJson("soon", null));

        assertTrue(ShadowLog.getLogsForTag("Crashlytics").stream()
                .anyMatch(log -> log.msg.contains("ParseException")));
        // With no usable time, the job is scheduled with no delay.
        assertEquals(0, onlyJob().getMinLatencyMillis());
    }

    // In-app updates (job 18)

    @Test
    public void downloadedUpdateIsOfferedInTheSnackbarAndInstalls() {
        phone.update(2);
        onMainScreen();
        // The snackbar can appear some time after start-up, so the screen is polled for it.
        waitFor(() -> phone.screen().contains("An update has just been downloaded."));
        phone.tap("INSTALL");
        assertTrue(phone.installing());
    }

    // Braze consent link

    @Test
    public void brazeConsentLinkPostsTheConsent() throws Exception {
        String body = "{\"nonce\":\"n-1\"}";
        // The endpoint URL and the JSON body are URL-encoded into query parameters of the
        // custom-scheme link.
        String link = "dalnevia://consent/opt-in?endpointUrl=" + encode(server.baseUrl() + "api/consent")
                + "&endpointKey=key-1&data=" + encode(body);
        // The handler returns null for this link, so no navigation follows, and the post to the
        // server happens in the background.
        assertNull(BrazeDeeplinkHandler.getInstance().createUriActionFromUrlString(link, null, false, Channel.PUSH));

        // The post is asynchronous, so the server is polled for up to ten seconds, and the body
        // must then arrive exactly as it was sent.
        long deadline = System.currentTimeMillis() + 10000;
        while (server.consents().isEmpty() && System.currentTimeMillis() < deadline) Thread.sleep(50);
        assertEquals(List.of(body), server.consents());
    }

    @Test
    public void brazeConsentLinkWithoutItsDataPostsNothing() throws Exception {
        String link = "dalnevia://consent/opt-in?endpointUrl=" + encode(server.baseUrl() + "api/consent") + "&endpointKey=key-1";
        assertNull(BrazeDeeplinkHandler.getInstance().createUriActionFromUrlString(link, null, false, Channel.PUSH));
        // Waits half a second, then expects nothing to have been posted for a link without data.
        Thread.sleep(500);
        assertTrue(server.consents().isEmpty());
    }

    // Location (job 21)

    @Test
    public void grantedLocationCountsDownAtTheNearestCinema() {
        onMainScreen();
        phone.allow();
        phone.location(24.4549, 54.3773); // near Palm Gardens
        // The countdown button only appears after a location reading, so the test waits for it.
        waitFor(() -> phone.screen().contains("Starting Soon"));
        phone.tap("Starting Soon");
        assertEquals("countdownFragment", phone.destination());
        assertShows("Paper Kites"); // plays only at Palm Gardens; Harbour Point stays the selected cinema
    }

    @Test
    public void closedCountdownComesBackWhenTheUserReturnsToTheCinema() {
        onMainScreen();
        phone.allow();
        phone.location(24.4549, 54.3773); // near Palm Gardens
        waitFor(() -> phone.screen().contains("Starting Soon"));
        // Closes the countdown button while the user is at the cinema.
        phone.tap("floating_action_button_close_image_view");
        locationTenMinutesLater(21.5433, 39.1728); // Jeddah, far from it
        // Alpha 0 means the closed button stays hidden while the user is away.
        assertEquals(0f, phone.find("floating_action_button_outer_frame").getAlpha(), 0f);
        locationTenMinutesLater(24.4549, 54.3773);
        // Back near Palm Gardens, the button must return at full opacity.
        waitFor(() -> phone.find("floating_action_button_outer_frame").getAlpha() == 1f);
    }

    // Helpers

    /** A process starts with these singletons empty; in Robolectric they outlive a test. */
    private void restartProcess() throws Exception {
        // Static fields are cleared by passing a null target.
        setField(OneTrustManager.class, null, "instance", null);
        setField(ApplicationUpdateManager.class, null, "instance", null);
        setField(Locator.class, null, "locator", null);
        // The Tealium field is an instance field of the shared manager, so that object is the
        // target.
        setField(TealiumManager.class, TealiumManager.Companion.getShared(), "tealium", null);
        // Runs start-up again against the reset singletons, as a new process would.
        app.onCreate();
    }

    /** The first run's onboarding, waiting for the main screen however long the bulk download takes. */
    private void onMainScreen() {
        onboard();
        waitFor(() -> phone.top() instanceof MainActivity);
        waitFor(() -> dialogShowing("Welcome back"));
        // Back dismisses the Welcome back dialog.
        phone.back();
    }

    /** The next GPS fix, ten minutes on: the app asks for one at most every ten minutes. */
    private void locationTenMinutesLater(double latitude, double longitude) {
        // Moves the main looper's clock forward, running any delayed tasks that fall due in those
        // ten minutes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
        phone.location(latitude, longitude);
    }

    private void waitFor(java.util.function.BooleanSupplier condition) {
        // Polls up to 60 times, settling 500 ms each time, about 30 seconds in all, then asserts
        // once more so that a timeout fails.
        for (int i = 0; i < 60 && !condition.getAsBoolean(); i++) phone.settle(500);
        assertTrue(condition.getAsBoolean());
    }

    private static boolean bannerShowing() {
        // The banner is a showing AlertDialog whose positive button reads Accept all; dialogs
        // shown earlier and since dismissed fail isShowing and are skipped.
        return ShadowDialog.getShownDialogs().stream().anyMatch(dialog -> dialog.isShowing()
                && dialog instanceof AlertDialog alert
                && "Accept all".contentEquals(alert.getButton(AlertDialog.BUTTON_POSITIVE).getText()));
    }

    private boolean dialogShowing(String text) {
        return phone.dialogTexts().stream().anyMatch(shown -> shown.contains(text));
    }

    private static Object tealium() throws Exception {
        Field field = TealiumManager.class.getDeclaredField("tealium");
        field.setAccessible(true);
        return field.get(TealiumManager.Companion.getShared());
    }

    private static void setField(Class<?> type, Object target, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }

    private static String trigger(long millis) {
        // Minute precision with a numeric zone offset such as +0400; Locale.US keeps the digits
        // ASCII whatever the default locale is.
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mmZ", Locale.US).format(new Date(millis));
    }

    private static String notificationJson(String trigger, String url) {
        // A null url leaves out the whole userInfo object, which the crash-logging test relies on.
        return "{\"identifier\":\"o-1\",\"trigger\":\"" + trigger + "\",\"title\":\"Your order is ready\","
                + "\"body\":\"Collect it at the counter\",\"type\":\"IEAT_ORDER\""
                + (url == null ? "" : ",\"userInfo\":{\"url\":\"" + url + "\",\"cinema_slug\":\"harbour-point\"}")
                + "}";
    }

    private JobInfo onlyJob() {
        List<JobInfo> jobs = app.getSystemService(JobScheduler.class).getAllPendingJobs();
        // Fails unless exactly one job is pending, so a duplicate or missing schedule is caught.
        assertEquals(1, jobs.size());
        return jobs.get(0);
    }

    private static String encode(String value) {
        // Form encoding: ":" and "/" become percent escapes, and spaces would become "+".
        return URLEncoder.encode(value, StandardCharsets.UTF_8);
    }
}
