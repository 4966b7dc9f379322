package com.dalnevia;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.ClipData;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.Network;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PersistableBundle;

import com.braze.enums.Channel;
import com.braze.ui.BrazeDeeplinkHandler;
import com.dalnevia.activities.MainActivity;
import com.dalnevia.notifications.NotificationJobService;
import com.dalnevia.tealium.TealiumManager;
import com.dalnevia.updates.ApplicationUpdateManager;
import com.dalnevia.utils.Locator;
import com.dalnevia.utils.OneTrustManager;
import com.dalnevia.web.IEatNotificationJavascriptHandler;
import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager;
import com.google.android.play.core.install.model.AppUpdateType;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The services the app starts: consent, notifications, crash logging, in-app updates, Braze links, location. */
public class ServicesTest extends AppTestBase {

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
        assertNull(tealium());

        phone.tap("Accept all");
        assertFalse(bannerShowing());
        assertTrue(OneTrustManager.shared().isTargetingAllowed());
        assertNotNull(tealium());

        phone.close();
        restartProcess();
        assertNotNull("stored consent applied at start-up", tealium());
        phone.launch();
        waitFor(() -> phone.top() instanceof MainActivity);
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

    // Notifications (job 17)

    @Test
    public void webPageNotificationIsScheduledPostedAndOpensItsLink() throws Exception {
        onMainScreen();
        long inAnHour = System.currentTimeMillis() + 3600_000L;
        new IEatNotificationJavascriptHandler().handle(notificationJson(trigger(inAnHour),
                "https://moviehouse.example/coming-soon"));

        JobInfo job = onlyJob();
        assertEquals(NotificationJobService.class.getName(), job.getService().getClassName());
        assertTrue(job.getMinLatencyMillis() > 3500_000L);
        runJob(job);

        Notification posted = onlyNotification();
        assertEquals("Your order is ready", posted.extras.getString(Notification.EXTRA_TITLE));
        posted.contentIntent.send();
        waitFor(() -> "bottom_navigation_menu_movies_fragment".equals(phone.destination()));
    }

    @Test
    public void notificationWithoutALinkIsPostedWithNoTapAction() {
        new IEatNotificationJavascriptHandler().handle(notificationJson(trigger(System.currentTimeMillis()), null));
        runJob(onlyJob());
        assertNull(onlyNotification().contentIntent);
    }

    @Test
    public void malformedNotificationFromThePageSchedulesNothing() {
        IEatNotificationJavascriptHandler handler = new IEatNotificationJavascriptHandler();
        handler.handle("");
        handler.handle("{not json");
        assertTrue(app.getSystemService(JobScheduler.class).getAllPendingJobs().isEmpty());
    }

    // Crash logging (job 20)

    @Test
    public void unreadableTriggerIsLoggedToTheCrashPlatformAndScheduledAtOnce() {
        new IEatNotificationJavascriptHandler().handle(notificationJson("soon", null));

        assertTrue(ShadowLog.getLogsForTag("Crashlytics").stream()
                .anyMatch(log -> log.msg.contains("ParseException")));
        assertEquals(0, onlyJob().getMinLatencyMillis());
    }

    // In-app updates (job 18)

    @Test
    public void downloadedFlexibleUpdateIsOfferedInTheSnackbarAndInstalls() throws Exception {
        FakeAppUpdateManager store = fakeStore();
        store.setUpdateAvailable(2, AppUpdateType.FLEXIBLE);
        onMainScreen();
        assertTrue("flexible flow started", store.isConfirmationDialogVisible());

        store.userAcceptsUpdate();
        store.downloadStarts();
        store.downloadCompletes();
        waitFor(() -> phone.screen().contains("An update has just been downloaded."));
        phone.tap("INSTALL");
        assertTrue(store.isInstallSplashScreenVisible());
    }

    @Test
    public void updateDownloadedInAnEarlierRunIsOfferedAtTheNextStart() throws Exception {
        FakeAppUpdateManager store = fakeStore();
        store.setUpdateAvailable(2, AppUpdateType.FLEXIBLE);
        onMainScreen();
        store.userAcceptsUpdate();
        store.downloadStarts();
        store.downloadCompletes();
        phone.close();

        phone.launch();
        waitFor(() -> phone.top() instanceof MainActivity);
        waitFor(() -> phone.screen().contains("An update has just been downloaded."));
    }

    // Braze consent link

    @Test
    public void brazeConsentLinkPostsTheConsent() throws Exception {
        String body = "{\"nonce\":\"n-1\"}";
        String link = "dalnevia://consent/opt-in?endpointUrl=" + encode(server.baseUrl() + "api/consent")
                + "&endpointKey=key-1&data=" + encode(body);
        assertNull(BrazeDeeplinkHandler.getInstance().createUriActionFromUrlString(link, null, false, Channel.PUSH));

        long deadline = System.currentTimeMillis() + 10000;
        while (server.consents().isEmpty() && System.currentTimeMillis() < deadline) Thread.sleep(50);
        assertEquals(List.of(body), server.consents());
    }

    // Location (job 21)

    @Test
    public void grantedLocationCountsDownAtTheNearestCinema() {
        onMainScreen();
        MainActivity main = (MainActivity) phone.top();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION,
                shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        main.onRequestPermissionsResult(99, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_GRANTED});

        Location nearPalmGardens = new Location(LocationManager.GPS_PROVIDER);
        nearPalmGardens.setLatitude(24.4549);
        nearPalmGardens.setLongitude(54.3773);
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(nearPalmGardens);
        waitFor(() -> phone.screen().contains("Starting Soon"));
        phone.tap("Starting Soon");
        assertEquals("countdownFragment", phone.destination());
        assertShows("Paper Kites"); // plays only at Palm Gardens; Harbour Point stays the selected cinema
    }

    // Helpers

    /** A process starts with these singletons empty; in Robolectric they outlive a test. */
    private void restartProcess() throws Exception {
        setField(OneTrustManager.class, null, "instance", null);
        setField(ApplicationUpdateManager.class, null, "instance", null);
        setField(Locator.class, null, "locator", null);
        setField(TealiumManager.class, TealiumManager.Companion.getShared(), "tealium", null);
        app.onCreate();
    }

    /** Puts Play's own test double where the update manager reaches the store. */
    private FakeAppUpdateManager fakeStore() throws Exception {
        FakeAppUpdateManager store = new FakeAppUpdateManager(app);
        setField(ApplicationUpdateManager.class, ApplicationUpdateManager.getInstance(), "manager", store);
        return store;
    }

    /** The first run's onboarding, waiting for the main screen however long the bulk download takes. */
    private void onMainScreen() {
        onboard();
        waitFor(() -> phone.top() instanceof MainActivity);
        waitFor(() -> dialogShowing("Welcome back"));
        phone.back();
    }

    private void waitFor(java.util.function.BooleanSupplier condition) {
        for (int i = 0; i < 60 && !condition.getAsBoolean(); i++) phone.settle(500);
        assertTrue(condition.getAsBoolean());
    }

    private static boolean bannerShowing() {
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
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mmZ", Locale.US).format(new Date(millis));
    }

    private static String notificationJson(String trigger, String url) {
        return "{\"identifier\":\"o-1\",\"trigger\":\"" + trigger + "\",\"title\":\"Your order is ready\","
                + "\"body\":\"Collect it at the counter\",\"type\":\"IEAT_ORDER\""
                + (url == null ? "" : ",\"userInfo\":{\"url\":\"" + url + "\",\"cinema_slug\":\"harbour-point\"}")
                + "}";
    }

    private JobInfo onlyJob() {
        List<JobInfo> jobs = app.getSystemService(JobScheduler.class).getAllPendingJobs();
        assertEquals(1, jobs.size());
        return jobs.get(0);
    }

    private Notification onlyNotification() {
        List<Notification> posted = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
        assertEquals(1, posted.size());
        return posted.get(0);
    }

    /** Runs the job as the system's scheduler does when it is due (Robolectric's scheduler only stores it). */
    private void runJob(JobInfo job) {
        JobParameters params = ReflectionHelpers.callConstructor(JobParameters.class,
                ClassParameter.from(IBinder.class, null), ClassParameter.from(String.class, null),
                ClassParameter.from(int.class, job.getId()), ClassParameter.from(PersistableBundle.class, job.getExtras()),
                ClassParameter.from(Bundle.class, null), ClassParameter.from(ClipData.class, null),
                ClassParameter.from(int.class, 0), ClassParameter.from(boolean.class, false),
                ClassParameter.from(boolean.class, false), ClassParameter.from(boolean.class, false),
                ClassParameter.from(Uri[].class, null), ClassParameter.from(String[].class, null),
                ClassParameter.from(Network.class, null));
        NotificationJobService service = Robolectric.buildService(NotificationJobService.class).create().get();
        assertFalse(service.onStartJob(params));
    }

    private static String encode(String value) {
        return URLEncoder.encode(value, StandardCharsets.UTF_8);
    }
}
