/*
 * Stand-in for the phone: there is no device or emulator here, so this runs the app in Robolectric.
 * It starts the stub API server (stubs/server), points the app's API setting at it, launches the app
 * through the launcher intent of its manifest, plays the activity manager's part (each activity the
 * app starts is created from its intent; finished activities are destroyed), and performs the steps
 * given in the system property "steps", separated by ";":
 *   tap:NAME        tap the view with id NAME, or else the shown view whose text is NAME
 *   menu:NAME       select the options menu item with id NAME
 *   type:NAME=TEXT  type TEXT into the view with id NAME (a SearchView submits it)
 *   back            press back
 *   link:URL        open a deep link (a VIEW intent, as the system delivers it)
 *   shot:FILE       save a screenshot (PNG)
 *   wait:MS         let the app run for MS milliseconds
 *   restart         end the app's activities and launch it again (a later run)
 * After the start and after each step it prints the activity, the navigation destination and the
 * texts on the screen.
 */
package com.dalnevia.device;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.navigation.NavDestination;
import androidx.navigation.fragment.NavHostFragment;

import com.dalnevia.stub.StubServer;
import com.dalnevia.utils.AppSettings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Device {
    private StubServer server;
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();

    @Before
    public void startServer() {
        server = StubServer.start(0);
        AppSettings.setDefaultApiUrl(server.baseUrl() + "api/");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void run() throws Exception {
        launch();
        show("start");
        String steps = System.getProperty("steps", "");
        for (String step : steps.split(";")) {
            step = step.trim();
            if (step.isEmpty() || step.equals("${steps}")) continue;
            perform(step);
            show(step);
        }
        for (int i = stack.size() - 1; i >= 0; i--) stack.get(i).pause().stop().destroy();
    }

    /** Starts the activity of the launcher intent, as the home screen does. */
    private void launch() {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        start(intent);
        settle(3000);
    }

    private void perform(String step) throws Exception {
        String verb = step.contains(":") ? step.substring(0, step.indexOf(':')) : step;
        String arg = step.contains(":") ? step.substring(step.indexOf(':') + 1) : "";
        switch (verb) {
            case "tap" -> {
                View view = find(arg);
                if (view == null) throw new IllegalArgumentException("nothing to tap: " + arg);
                while (!view.isClickable() && view.getParent() instanceof View parent) view = parent;
                view.performClick();
            }
            case "menu" -> shadowOf(top()).clickMenuItem(id(arg));
            case "type" -> {
                String name = arg.substring(0, arg.indexOf('='));
                String text = arg.substring(arg.indexOf('=') + 1);
                View view = find(name);
                if (view instanceof SearchView search) search.setQuery(text, true);
                else if (view instanceof android.widget.SearchView search) search.setQuery(text, true);
                else ((EditText) view).setText(text);
            }
            case "back" -> {
                Dialog dialog = shownDialog();
                if (dialog != null) dialog.onBackPressed();
                else top().onBackPressed();
            }
            case "link" -> {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(arg));
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                start(intent);
            }
            case "shot" -> screenshot(arg);
            case "wait" -> {
                settle(Long.parseLong(arg));
                return;
            }
            case "restart" -> {
                for (int i = stack.size() - 1; i >= 0; i--) stack.get(i).pause().stop().destroy();
                stack.clear();
                launch();
                return;
            }
            default -> throw new IllegalArgumentException("unknown step: " + step);
        }
        settle(1500);
    }

    /** Creates the activity an intent names (or the one the manifest resolves it to) and shows it. */
    @SuppressWarnings("unchecked")
    private void start(Intent intent) {
        try {
            String name;
            if (intent.getComponent() != null) {
                name = intent.getComponent().getClassName();
            } else {
                ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
                if (info == null) {
                    System.out.println("(outside the app) " + intent);
                    return;
                }
                name = info.activityInfo.name;
            }
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(name);
            if (!stack.isEmpty()) stack.get(stack.size() - 1).pause();
            stack.add(Robolectric.buildActivity(type, intent).setup());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Runs the main looper (advancing its clock) until nothing has changed for quietMs of real time,
     * while network work on other threads posts its results back; starts and finishes activities.
     */
    private void settle(long quietMs) {
        long last = System.currentTimeMillis();
        long deadline = last + 60000;
        while (System.currentTimeMillis() < deadline && System.currentTimeMillis() - last < quietMs) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Intent next;
            while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                start(next);
                last = System.currentTimeMillis();
            }
            for (int i = stack.size() - 1; i >= 0; i--) {
                ActivityController<? extends Activity> controller = stack.get(i);
                if (controller.get().isFinishing()) {
                    controller.pause().stop().destroy();
                    stack.remove(i);
                    if (i == stack.size() && !stack.isEmpty()) stack.get(i - 1).resume();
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

    private Activity top() {
        return stack.get(stack.size() - 1).get();
    }

    private int id(String name) {
        return RuntimeEnvironment.getApplication().getResources().getIdentifier(name, "id",
                RuntimeEnvironment.getApplication().getPackageName());
    }

    private Dialog shownDialog() {
        Dialog shown = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) if (dialog.isShowing()) shown = dialog;
        return shown;
    }

    /** The shown view with that id name, or else the one whose text is that name; dialogs first. */
    private View find(String name) {
        List<View> roots = new ArrayList<>();
        Dialog dialog = shownDialog();
        if (dialog != null) roots.add(dialog.getWindow().getDecorView());
        if (!stack.isEmpty()) roots.add(top().getWindow().getDecorView());
        int id = id(name);
        for (View root : roots) {
            View view = id != 0 ? root.findViewById(id) : null;
            if (view != null && view.isShown()) return view;
            view = findText(root, name);
            if (view != null) return view;
        }
        return null;
    }

    private View findText(View view, String text) {
        if (!view.isShown()) return null;
        if (view instanceof TextView textView && text.contentEquals(textView.getText())) return view;
        if (view.getContentDescription() != null && text.contentEquals(view.getContentDescription())) return view;
        if (view instanceof ViewGroup group) {
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findText(group.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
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

    private void show(String step) {
        System.out.println("== " + step);
        if (stack.isEmpty()) {
            System.out.println("no activity");
            return;
        }
        Activity activity = top();
        String destination = "";
        if (activity instanceof FragmentActivity fragmentActivity) {
            for (Fragment fragment : fragmentActivity.getSupportFragmentManager().getFragments()) {
                if (fragment instanceof NavHostFragment host) {
                    NavDestination current = host.getNavController().getCurrentDestination();
                    if (current != null) {
                        destination = " / " + activity.getResources().getResourceEntryName(current.getId());
                    }
                }
            }
        }
        System.out.println("activity: " + activity.getClass().getSimpleName() + destination);
        List<String> out = new ArrayList<>();
        texts(activity.getWindow().getDecorView(), out);
        System.out.println("screen: " + String.join(" | ", out));
        Dialog dialog = shownDialog();
        if (dialog != null) {
            List<String> dialogTexts = new ArrayList<>();
            texts(dialog.getWindow().getDecorView(), dialogTexts);
            System.out.println("dialog: " + String.join(" | ", dialogTexts));
        }
    }

    /** Draws the activity, and a shown dialog over it, into a PNG file. */
    private void screenshot(String file) throws Exception {
        View decor = top().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        decor.draw(canvas);
        Dialog dialog = shownDialog();
        if (dialog != null) {
            View dialogView = dialog.getWindow().getDecorView();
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
        System.out.println("saved " + file);
    }
}
