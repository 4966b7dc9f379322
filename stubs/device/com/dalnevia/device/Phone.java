/*
 * Stand-in for the phone's system: there is no device or emulator here, so the app runs in
 * Robolectric and this class plays the activity manager's part. It launches the app through the
 * launcher intent of its manifest, creates each activity the app starts from its intent (or the
 * activity the manifest resolves an implicit intent to), destroys finished ones, runs the main
 * looper while network work on other threads posts back, and acts as the user: tap, type, back,
 * deep links, screenshots. It also has a browser: a page on this machine (the stub server's
 * sign-in) is requested, and a redirect it answers with is delivered as the system delivers a link.
 * And it makes what reaches the app from outside it: the user's answer
 * to a permission request, a GPS fix, the Play Store's update (with PlayStore), a web page's script
 * calling the app's JavaScript interfaces, a push message, the job scheduler running the app's
 * jobs, a tap on a notification, and the user coming back after a while (the phone's clock moves
 * on; see PhoneApplication). Used by Device (the start command) and by the tests.
 */
package com.dalnevia.device;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.net.Network;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.os.PersistableBundle;
import android.service.notification.StatusBarNotification;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.navigation.NavDestination;
import androidx.navigation.fragment.NavHostFragment;

import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.function.Predicate;

import static org.robolectric.Shadows.shadowOf;

public class Phone {
    private static final ComponentName BROWSER = new ComponentName("com.android.browser", "com.android.browser.BrowserActivity");
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /** Whether the user has left the app for the home screen (its top activity is stopped). */
    private boolean away;
    /** The permission request the app sent out of the app, and the activity that sent it. */
    private Intent asked;
    private Activity askedBy;
    /** The store, once it offers an update, and whether the user is to accept its prompt. */
    private FakeAppUpdateManager store;
    private boolean accepting;
    private boolean browserInstalled;

    /** Starts the activity of the launcher intent, as the home screen does. */
    public void launch() {
        installBrowser();
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        start(intent);
        settle(3000);
    }

    /** Ends every activity of the app (the user swipes it away). */
    public void close() {
        for (int i = stack.size() - 1; i >= 0; i--) end(i, false);
        away = false;
    }

    /** The user leaves the app for the home screen. */
    public void home() {
        stack.get(stack.size() - 1).pause().stop();
        away = true;
        settle(500);
    }

    /** The user comes back to the app left with home(). */
    public void reopen() {
        stack.get(stack.size() - 1).restart().resume();
        away = false;
        settle(1500);
    }

    /** The user comes back to the app left with home() that many minutes later: the clock moves on first. */
    public void backAfter(long minutes) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(minutes));
        reopen();
    }

    /** The user allows what the app asked for: the system grants it and answers the activity that asked. */
    public void allow() {
        if (asked == null) throw new IllegalStateException("the app has asked for no permission");
        String[] names = asked.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(names);
        Intent answer = new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[names.length]);
        shadowOf(askedBy).receiveResult(asked, Activity.RESULT_OK, answer);
        asked = null;
        settle(1500);
    }

    /** The phone's GPS reports that location. */
    public void location(double latitude, double longitude) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class)).simulateLocation(fix);
        settle(1500);
    }

    /**
     * The Play Store offers that version as a flexible update; when the app opens the store's
     * prompt (it asks the store as its main screen starts), the user accepts and the download
     * completes.
     */
    public void update(int versionCode) {
        store = PlayStore.store(RuntimeEnvironment.getApplication());
        store.setUpdateAvailable(versionCode, AppUpdateType.FLEXIBLE);
        accepting = true;
        settle(1500);
    }

    /** Whether the store is installing the update the user chose to install. */
    public boolean installing() {
        return store != null && store.isInstallSplashScreenVisible();
    }

    /**
     * The shown web page's script calls the app's JavaScript interface registered under that name
     * with that JSON, on the web view's bridge thread as the page's calls arrive.
     */
    public void page(String object, String json) throws Exception {
        View view = first(top().getWindow().getDecorView(), shown -> shown instanceof WebView);
        Object bridge = view == null ? null : shadowOf((WebView) view).getJavascriptInterface(object);
        if (bridge == null) throw new IllegalArgumentException("the shown page has no interface " + object);
        for (Method method : bridge.getClass().getMethods()) {
            if (method.isAnnotationPresent(JavascriptInterface.class)
                    && Arrays.equals(method.getParameterTypes(), new Class<?>[]{String.class})) {
                offMain("JavaBridge", () -> method.invoke(bridge, json));
                settle(1500);
                return;
            }
        }
        throw new IllegalArgumentException(object + " takes no JSON");
    }

    /**
     * A push message with that data reaches the app as Firebase delivers one: the service the
     * manifest names for messaging events is created and receives it on a thread of its own.
     */
    @SuppressWarnings("unchecked")
    public void push(Map<String, String> data) throws Exception {
        Intent event = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveService(event, 0);
        ServiceController<? extends Service> service =
                Robolectric.buildService((Class<? extends Service>) Class.forName(info.serviceInfo.name), event).create();
        RemoteMessage message = new RemoteMessage.Builder("phone@fcm.googleapis.com").setData(data).build();
        offMain("Firebase-Messaging-Intent-Handle", () -> {
            ((FirebaseMessagingService) service.get()).onMessageReceived(message);
            return null;
        });
        service.destroy();
        settle(1500);
    }

    /**
     * The system runs the jobs the app has scheduled, as when they fall due (Robolectric's
     * scheduler only keeps them): it creates each job's service and starts the job (JobParameters
     * as SDK 35 builds them); a job that is finished when onStartJob returns is dropped.
     */
    @SuppressWarnings("unchecked")
    public void jobs() throws ClassNotFoundException {
        JobScheduler scheduler = RuntimeEnvironment.getApplication().getSystemService(JobScheduler.class);
        // Every pending job runs at once, whatever its minimum latency or constraints; the real
        // scheduler waits for both.
        for (JobInfo job : scheduler.getAllPendingJobs()) {
            JobParameters params = ReflectionHelpers.callConstructor(JobParameters.class,
                    ClassParameter.from(IBinder.class, null), ClassParameter.from(String.class, null),
                    ClassParameter.from(int.class, job.getId()), ClassParameter.from(PersistableBundle.class, job.getExtras()),
                    ClassParameter.from(Bundle.class, null), ClassParameter.from(ClipData.class, null),
                    ClassParameter.from(int.class, 0), ClassParameter.from(boolean.class, false),
                    ClassParameter.from(boolean.class, false), ClassParameter.from(boolean.class, false),
                    ClassParameter.from(Uri[].class, null), ClassParameter.from(String[].class, null),
                    ClassParameter.from(Network.class, null));
            ServiceController<? extends Service> service =
                    Robolectric.buildService((Class<? extends Service>) Class.forName(job.getService().getClassName())).create();
            // The job is cancelled even when it is periodic, where the real scheduler keeps a
            // periodic job for its next run. A job whose onStartJob returns true stays pending,
            // but its service is destroyed at once; on a phone it stays bound until jobFinished is
            // called or the job times out.
            if (!((JobService) service.get()).onStartJob(params)) scheduler.cancel(job.getId());
            service.destroy();
        }
        settle(1500);
    }

    /** The jobs the app has scheduled, as "service (after N min)". */
    public List<String> scheduledJobs() {
        List<String> out = new ArrayList<>();
        for (JobInfo job : RuntimeEnvironment.getApplication().getSystemService(JobScheduler.class).getAllPendingJobs()) {
            String service = job.getService().getClassName();
            out.add(service.substring(service.lastIndexOf('.') + 1) + " (after " + job.getMinLatencyMillis() / 60000 + " min)");
        }
        return out;
    }

    /** The user taps the notification posted last: its intent is sent and, if it says so, it is dismissed. */
    public void notification() throws Exception {
        List<StatusBarNotification> shade = shade();
        if (shade.isEmpty()) throw new IllegalStateException("no notification to tap");
        StatusBarNotification last = shade.get(shade.size() - 1);
        Notification notification = last.getNotification();
        if (notification.contentIntent != null) notification.contentIntent.send();
        if ((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0) {
            RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class).cancel(last.getTag(), last.getId());
        }
        settle(1500);
    }

    /** The notifications the app has posted, oldest first, as "title: text". */
    public List<String> notifications() {
        List<String> out = new ArrayList<>();
        for (StatusBarNotification posted : shade()) {
            Bundle extras = posted.getNotification().extras;
            out.add(extras.getCharSequence(Notification.EXTRA_TITLE) + ": " + extras.getCharSequence(Notification.EXTRA_TEXT));
        }
        return out;
    }

    private static List<StatusBarNotification> shade() {
        NotificationManager manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        List<StatusBarNotification> shade = new ArrayList<>(Arrays.asList(shadowOf(manager).getActiveNotifications()));
        shade.sort(Comparator.comparingLong(StatusBarNotification::getPostTime));
        return shade;
    }

    /** Runs the call on a thread of that name, as the system's own threads call the app, and waits for it. */
    private static void offMain(String thread, Callable<?> call) throws Exception {
        FutureTask<?> task = new FutureTask<>(call);
        new Thread(task, thread).start();
        task.get();
    }

    /** Taps the shown view with that id name, or else the one whose text is that name. */
    public void tap(String name) {
        View view = find(name);
        if (view == null) throw new IllegalArgumentException("nothing to tap: " + name);
        while (!view.isClickable() && view.getParent() instanceof View parent) view = parent;
        view.performClick();
        settle(1500);
    }

    public void menu(String name) {
        shadowOf(top()).clickMenuItem(id(name));
        settle(1500);
    }

    /** Types into the view with that id name; a SearchView submits the text. */
    public void type(String name, String text) {
        View view = find(name);
        if (view instanceof SearchView search) search.setQuery(text, true);
        else if (view instanceof android.widget.SearchView search) search.setQuery(text, true);
        else ((EditText) view).setText(text);
        settle(1500);
    }

    public void back() {
        Dialog dialog = dialog();
        if (dialog != null) dialog.onBackPressed();
        else top().onBackPressed();
        settle(1500);
    }

    /** Opens a deep link, as the system delivers a tapped link. */
    public void link(String url) {
        start(linkIntent(url));
        settle(1500);
    }

    /** The intent the system sends for a tapped link. */
    private static Intent linkIntent(String url) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addCategory(Intent.CATEGORY_BROWSABLE);
    }

    /** Creates the activity an intent names (or the one the manifest resolves it to) and shows it. */
    @SuppressWarnings("unchecked")
    public void start(Intent intent) {
        try {
            String name;
            if (intent.getComponent() != null) {
                name = intent.getComponent().getClassName();
            } else {
                // The app's own activity first, as for a verified app link; else another app's.
                ResolveInfo info = null;
                for (ResolveInfo each : RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(intent, 0)) {
                    if (info == null || each.activityInfo.packageName.equals(RuntimeEnvironment.getApplication().getPackageName())) info = each;
                }
                if (info != null && info.activityInfo.name.equals(BROWSER.getClassName())) {
                    browse(intent.getData());
                    return;
                }
                if (info == null) {
                    if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())) {
                        asked = intent;
                        askedBy = top();
                    }
                    System.out.println("(outside the app) " + intent);
                    return;
                }
                name = info.activityInfo.name;
            }
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(name);
            System.out.println("(starts) " + type.getSimpleName());
            int flags = intent.getFlags();
            int from = stack.size();
            // CLEAR_TASK empties the stack here whether or not FLAG_ACTIVITY_NEW_TASK is set;
            // Android applies it only together with NEW_TASK.
            if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) from = 0;
            else if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
                for (int i = 0; i < stack.size(); i++) if (stack.get(i).get().getClass() == type) from = Math.min(from, i);
            }
            // Only the intent's flags are read, never the launchMode in the manifest. SINGLE_TOP
            // without CLEAR_TOP never reuses the top activity: a new instance is built even when
            // the top is of the same class, where Android would pass the intent to that instance's
            // onNewIntent.
            if (from < stack.size() && (flags & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0) {
                // The instance found stays and receives the intent.
                for (int i = stack.size() - 1; i > from; i--) end(i, false);
                stack.get(from).newIntent(intent).restart().resume();
                return;
            }
            // As on a phone, the new activity is shown before the one it covers stops.
            ActivityController<? extends Activity> below = stack.isEmpty() || away ? null : stack.get(stack.size() - 1);
            if (below != null) below.pause();
            ActivityController<? extends Activity> next = Robolectric.buildActivity(type, intent).setup();
            if (below != null) below.stop();
            for (int i = stack.size() - 1; i >= from; i--) stack.remove(i).destroy();
            stack.add(next);
            away = false;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Puts a browser on the phone: it opens http and https links (without Custom Tabs). */
    private void installBrowser() {
        if (browserInstalled) return;
        browserInstalled = true;
        PackageManager manager = RuntimeEnvironment.getApplication().getPackageManager();
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addCategory(Intent.CATEGORY_BROWSABLE);
        filter.addDataScheme("http");
        filter.addDataScheme("https");
        shadowOf(manager).addActivityIfNotPresent(BROWSER);
        shadowOf(manager).addIntentFilterForActivity(BROWSER, filter);
        // It has no Custom Tabs service: binding to one fails, as it does on a phone.
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("android.support.customtabs.action.CustomTabsService");
    }

    /**
     * The browser loads a page: one on this machine is requested, and a redirect that it answers
     * with is followed (a link that the app handles goes to the app); others stay outside.
     */
    private void browse(Uri uri) {
        System.out.println("(browser) " + uri);
        // Only pages on localhost are fetched, and only their redirect is followed; any other page
        // is just printed, where a real browser would load it.
        if (!"localhost".equals(uri.getHost())) return;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(uri.toString()).openConnection();
            connection.setInstanceFollowRedirects(false);
            String location = connection.getHeaderField("Location");
            int status = connection.getResponseCode();
            connection.disconnect();
            if (status / 100 == 3 && location != null) start(linkIntent(location));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Runs the main looper (advancing its clock) until nothing has changed for quietMs of real time,
     * while network work on other threads posts its results back; starts and finishes activities.
     */
    public void settle(long quietMs) {
        long last = System.currentTimeMillis();
        long deadline = last + 60000;
        while (System.currentTimeMillis() < deadline && System.currentTimeMillis() - last < quietMs) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Intent next;
            while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                start(next);
                last = System.currentTimeMillis();
            }
            if (accepting && store.isConfirmationDialogVisible()) {
                accepting = false;
                store.userAcceptsUpdate();
                store.downloadStarts();
                store.downloadCompletes();
                last = System.currentTimeMillis();
            }
            for (int i = stack.size() - 1; i >= 0; i--) {
                ActivityController<? extends Activity> controller = stack.get(i);
                if (controller.get().isFinishing()) {
                    end(i, true);
                    last = System.currentTimeMillis();
                }
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /**
     * Destroys the activity at that place in the stack; only the top one is started and resumed.
     * The top one pauses, the one below it comes back if it is to be revealed, then it stops.
     */
    private void end(int index, boolean reveal) {
        ActivityController<? extends Activity> controller = stack.remove(index);
        if (index == stack.size() && !away) {
            controller.pause();
            if (reveal && !stack.isEmpty()) stack.get(stack.size() - 1).restart().resume();
            controller.stop();
        }
        controller.destroy();
    }

    /** The activity on top, or null when the app has none. */
    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    public int id(String name) {
        return RuntimeEnvironment.getApplication().getResources().getIdentifier(name, "id",
                RuntimeEnvironment.getApplication().getPackageName());
    }

    /** The dialog shown last that is still showing, or null. */
    public Dialog dialog() {
        Dialog shown = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) if (dialog.isShowing()) shown = dialog;
        return shown;
    }

    /**
     * The shown view with that id name, or else the one whose text is that name; dialogs first, and
     * in a dialog a clickable one first (a button named as the dialog's title).
     */
    public View find(String name) {
        List<View> roots = new ArrayList<>();
        Dialog dialog = dialog();
        if (dialog != null) roots.add(dialog.getWindow().getDecorView());
        if (!stack.isEmpty()) roots.add(top().getWindow().getDecorView());
        int id = id(name);
        Predicate<View> named = shown -> shown instanceof TextView textView && name.contentEquals(textView.getText())
                || shown.getContentDescription() != null && name.contentEquals(shown.getContentDescription());
        for (View root : roots) {
            View view = id != 0 ? root.findViewById(id) : null;
            if (view != null && view.isShown()) return view;
            // In a dialog, a clickable one first (a button named as the dialog's title).
            boolean inDialog = dialog != null && root == dialog.getWindow().getDecorView();
            view = inDialog ? first(root, shown -> shown.isClickable() && named.test(shown)) : null;
            if (view == null) view = first(root, named);
            if (view != null) return view;
        }
        return null;
    }

    /** The first shown view, depth first, that matches. */
    private View first(View view, Predicate<View> match) {
        if (!view.isShown()) return null;
        if (match.test(view)) return view;
        if (view instanceof ViewGroup group) {
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = first(group.getChildAt(i), match);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The texts shown by the top activity. */
    public List<String> screen() {
        List<String> out = new ArrayList<>();
        if (!stack.isEmpty()) texts(top().getWindow().getDecorView(), out);
        return out;
    }

    /** The texts shown by the dialog on top, if any. */
    public List<String> dialogTexts() {
        List<String> out = new ArrayList<>();
        Dialog dialog = dialog();
        if (dialog != null) texts(dialog.getWindow().getDecorView(), out);
        return out;
    }

    private void texts(View view, List<String> out) {
        if (!view.isShown()) return;
        if (view instanceof TextView textView && textView.getText().length() > 0) {
            out.add(textView.getText().toString().replace('\n', ' '));
        }
        if (view instanceof ViewGroup group) {
            for (int i = 0; i < group.getChildCount(); i++) texts(group.getChildAt(i), out);
        }
    }

    /** The id name of the top activity's current navigation destination, or "". */
    public String destination() {
        if (top() instanceof FragmentActivity activity) {
            for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
                if (fragment instanceof NavHostFragment host) {
                    NavDestination current = host.getNavController().getCurrentDestination();
                    if (current != null) return activity.getResources().getResourceEntryName(current.getId());
                }
            }
        }
        return "";
    }

    /** Draws the activity, and a shown dialog over it, into a PNG file. */
    public void screenshot(String file) throws IOException {
        View decor = top().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        decor.draw(canvas);
        Dialog dialog = dialog();
        if (dialog != null) {
            View dialogView = dialog.getWindow().getDecorView();
            // The dim is a fixed alpha of 120 over the whole screen and the dialog is centred; a
            // real window uses the dialog's own dim amount and gravity.
            canvas.drawARGB(120, 0, 0, 0);
            canvas.save();
            canvas.translate(Math.max(0, (decor.getWidth() - dialogView.getWidth()) / 2f),
                    Math.max(0, (decor.getHeight() - dialogView.getHeight()) / 2f));
            dialogView.draw(canvas);
            canvas.restore();
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
