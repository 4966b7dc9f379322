/*
 * Reacts to in-app update install progress and acts only once the download has finished. It then
 * either completes the update at once through the shared ApplicationUpdateManager or asks that
 * manager to show an install snackbar on the placeholder view. It ignores every other install
 * status.
 */
package com.dalnevia.updates;

import android.view.View;

import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.InstallStatus;
import com.dalnevia.utils.VoxLog;

public class ApplicationUpdateListener implements InstallStateUpdatedListener {

    private final View snackbarPlaceholder;

    public ApplicationUpdateListener(View snackbarPlaceholder) {
        this.snackbarPlaceholder = snackbarPlaceholder;
    }

    /**
     * Listener for in-app update
     *
     * @param state install state
     */
    @Override
    public void onStateUpdate(InstallState state) {
        if (InstallStatus.DOWNLOADED == state.installStatus()) {
            VoxLog.log("In app update download complete");
            // With no view to host a snackbar, the user is not asked and the downloaded update is
            // installed straight away.
            if (snackbarPlaceholder == null) {
                ApplicationUpdateManager.getInstance().complete();
            } else {
                ApplicationUpdateManager.getInstance().setupSnackbarForInstall(snackbarPlaceholder);
            }
        }
    }

}
