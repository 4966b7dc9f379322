package com.dalnevia.updates;

import android.app.Activity;
import android.view.View;

import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.dalnevia.Application;
import com.dalnevia.R;
import com.dalnevia.crashHandling.CrashManager;
import com.dalnevia.utils.VoxLog;

/**
 * Default class for handling application updates
 */
public class ApplicationUpdateManager {

    /**
     * Lazily created on first getInstance call with no synchronisation, so it assumes calls come
     * from one thread.
     */
    private static ApplicationUpdateManager instance;
    /**
     * Request code passed to startUpdateFlowForResult; the activity result for the update flow
     * arrives under this value.
     */
    public static final int APP_UPDATE_CODE = 99;

    /**
     * Cleared after completion or user dismissal so later checkForUpdates calls do nothing until
     * retryUpdate sets it again.
     */
    private boolean shouldCheck = true;

    /**
     * Created once from the application context, so it does not hold on to any single activity.
     */
    private final AppUpdateManager manager = AppUpdateManagerFactory.create(Application.getContext());

    /**
     * Instance getter
     *
     * @return instance object
     */
    public static ApplicationUpdateManager getInstance() {
        if (instance == null) {
            instance = new ApplicationUpdateManager();
        }
        return instance;
    }

    /**
     * Registers listeners for in app update
     *
     * @param listener listener
     */
    public void registerListener(InstallStateUpdatedListener listener) {
        // Null listeners are skipped rather than passed to the Play Core manager.
        if (listener != null) {
            manager.registerListener(listener);
        }
    }

    /**
     * Unregisters listeners for in app update
     *
     * @param listener listener
     */
    public void unregisterListener(InstallStateUpdatedListener listener) {
        if (listener != null) {
            manager.unregisterListener(listener);
        }
    }

    /**
     * Checks whether it's possible to use in-app update for the application
     *
     * @param activity current activity
     */
    public void checkForUpdates(Activity activity) {
        // Both outcomes of the info task are handled asynchronously; this method returns before
        // either listener runs.
        if (shouldCheck) {
            Task<AppUpdateInfo> task = manager.getAppUpdateInfo();
            task.addOnSuccessListener((info -> {
                // Only flexible updates are started; an available update that allows only
                // immediate mode is left alone.
                if (UpdateAvailability.UPDATE_AVAILABLE == info.updateAvailability() && info.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)) {
                    try {
                        // The activity captured here must still be alive when the task succeeds,
                        // since the flow is launched from it.
                        manager.startUpdateFlowForResult(info, AppUpdateType.FLEXIBLE, activity, APP_UPDATE_CODE);
                    } catch (Exception e) {
                        CrashManager.Companion.getSharedCrashManager().logCrash(e);
                        VoxLog.log(String.format("In app update failed with error: %s", e.getLocalizedMessage()));
                    }
                } else if (UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS == info.updateAvailability()) {
                    // An update that was already started resumes at the install prompt; if the
                    // activity has no placeholder view, the null view makes
                    // setupSnackbarForInstall complete the update at once.
                    setupSnackbarForInstall(activity.findViewById(R.id.snackbar_placeholder));
                }
            }));
            task.addOnFailureListener(e -> VoxLog.log(String.format("In app update failed with error: %s",
                    e.getLocalizedMessage())));
        }
    }

    /**
     * Shows snackbar if update is available or completes update
     *
     * @param view snackbar placeholder view
     */
    public void setupSnackbarForInstall(View view) {
        // With no view to anchor a snackbar, the update is installed immediately instead of asking
        // the user.
        if (view == null) {
            complete();
            return;
        }
        // LENGTH_INDEFINITE keeps the prompt on screen until the user acts or it is dismissed.
        Snackbar snackbar = Snackbar
                .make(view, R.string.in_app_updates_snackbar_text, Snackbar.LENGTH_INDEFINITE);
        snackbar.setAction("INSTALL", snackbarView -> {
            VoxLog.log("In app update installed successfully");
            complete();
        });
        snackbar.setActionTextColor(
                Application.getContext().getResources()
                        .getColor(R.color.voxCyan, null));
        snackbar.show();
    }

    /**
     * Re-enables update checks and checks for updates again
     *
     * @param activity current activity
     */
    public void retryUpdate(Activity activity) {
        shouldCheck = true;
        checkForUpdates(activity);
    }

    /**
     * Completes the update
     */
    public void complete() {
        // completeUpdate restarts the app into the new version; the flag is cleared so no further
        // checks run in this process.
        manager.completeUpdate();
        shouldCheck = false;
    }

    /**
     * Updates the boolean value if user dismissed the update
     */
    public void updateDismissedByUser() {
        shouldCheck = false;
    }


}
