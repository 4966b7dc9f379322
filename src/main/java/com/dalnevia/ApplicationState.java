package com.dalnevia;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dalnevia.utils.AppSettings;
import com.dalnevia.utils.VoxLog;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells listeners when the app as a whole comes to the foreground (its first activity starts) or
 * goes to the background (its last started activity stops). An activity that is only being
 * recreated for a configuration change does not count as either. The time the app went to the
 * background is kept in AppSettings (epoch seconds).
 */
public class ApplicationState implements android.app.Application.ActivityLifecycleCallbacks {

    public interface Listener {
        void onBecameForeground();
        void onBecameBackground();
    }

    private static ApplicationState instance;

    /**
     * A copy-on-write list, so a listener can remove itself while being notified without breaking
     * the loop.
     */
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();
    private android.app.Application application;
    private int startedActivities = 0;
    private boolean changingConfigurations = false;

    private ApplicationState() { }

    /**
     * Registers once per application; later calls return the same instance.
     */
    public static ApplicationState init(android.app.Application application) {
        if (instance == null) {
            instance = new ApplicationState();
        }
        // A different Application moves the callbacks over to it. The count restarts at 0 because
        // the old one's starts are not seen.
        if (instance.application != application) {
            if (instance.application != null) {
                instance.application.unregisterActivityLifecycleCallbacks(instance);
            }
            instance.application = application;
            instance.startedActivities = 0;
            application.registerActivityLifecycleCallbacks(instance);
        }
        return instance;
    }

    public static ApplicationState get(Context context) {
        if (instance == null) {
            // When init has not run yet, it is run with the context's Application. Any other
            // context type throws.
            Context applicationContext = context.getApplicationContext();
            if (!(applicationContext instanceof android.app.Application)) {
                throw new IllegalStateException("ApplicationState is not initialised and no Application is available");
            }
            init((android.app.Application) applicationContext);
        }
        return instance;
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    /**
     * A listener belonging to an activity is removed when that activity is destroyed.
     */
    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {
        startedActivities++;
        // On rotation, the stop leaves the count at 0 with the flag set, so no background event is
        // sent. The new start brings the count to 1 with the flag still set, so no foreground
        // event is sent either.
        if (startedActivities == 1 && !changingConfigurations) {
            VoxLog.log("Application became foreground");
            for (Listener listener : listeners) {
                listener.onBecameForeground();
            }
        }
        // The flag covers only the start that follows the stop.
        changingConfigurations = false;
    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {
        // Clamped at 0, so a stop whose start was not seen cannot drive the count negative.
        startedActivities = Math.max(0, startedActivities - 1);
        changingConfigurations = activity.isChangingConfigurations();
        if (startedActivities == 0 && !changingConfigurations) {
            VoxLog.log("Application became background");
            // Stored in seconds: 12345 ms is stored as 12.
            AppSettings.setApplicationBackgrounded(System.currentTimeMillis() / 1000);
            for (Listener listener : listeners) {
                listener.onBecameBackground();
            }
        }
    }

    @Override
    public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) { }

    @Override
    public void onActivityResumed(@NonNull Activity activity) { }

    @Override
    public void onActivityPaused(@NonNull Activity activity) { }

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) { }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) { }
}
