/*
 * Manages one shared wait dialog and builds generic alert dialogs. showWaitView hides the soft
 * keyboard, creates the shared dialog if none exists, shows it and schedules a timed dismissal;
 * hideWaitView dismisses it and clears the field, so the next call builds a fresh dialog. The
 * static progressDialog field is shared by the show, hide and timeout paths. The alert helpers all
 * lead into the eight-argument showAlert, which builds the dialog on the main looper.
 */
package com.dalnevia.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.dalnevia.Language;
import com.dalnevia.R;
import com.dalnevia.crashHandling.CrashManager;

public class DialogUtils {

    public static final int TIMEOUT = 15000;

    /**
     * Null when no wait dialog exists; while non-null it is reused, so its message is only set
     * when it is built.
     */
    private static AlertDialog progressDialog;
    /**
     * Created once and never reset; each showWaitView call schedules a timeout for its dialog.
     */
    private static Handler delayedHandler;

    /**
     * context must be an Activity because of the cast; activity is only used to localize the
     * message for messageKey.
     */
    public static void showWaitView(Context context, String messageKey, Activity activity)
    {
        View v = ((Activity)context).getCurrentFocus();

        if(v != null) {
            IBinder binder = v.getWindowToken();
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(binder, InputMethodManager.HIDE_NOT_ALWAYS);
        }

        if (progressDialog == null) {

            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setCancelable(true);
            progressDialog = builder.create();
            progressDialog.setMessage(context.getString(R.string.loading_message));

            // The localized message replaces the default set just above only when both a key and
            // an activity are given.
            if (messageKey != null && activity != null) {

                progressDialog.setMessage(Language.localize(activity, R.string.loading_message, messageKey));
            }
            else {

                progressDialog.setMessage(context.getString(R.string.loading_message));
            }

            // Not cancelable, so it closes only through hideWaitView or the timeout.
            progressDialog.setCancelable(false);
        }

        // isShowing guards against a second show; a repeat call still schedules another timeout.
        synchronized (progressDialog) {

            if (!progressDialog.isShowing()) {
                progressDialog.show();
            }
        }

        // Dismisses this dialog after the timeout, unless it was hidden and replaced before then.
        timerDelayRemoveDialog(TIMEOUT);
    }

    /**
     * Dismissal exceptions are logged and swallowed, and the field is cleared regardless, so
     * pending timeout tasks for this dialog find no match.
     */
    public static void hideWaitView() {

        try {

            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

        }
        catch (Exception e) {

            VoxLog.exceptionLog(e);
            CrashManager.Companion.getSharedCrashManager().logCrash(e);
        }

        progressDialog = null;
    }

    /**
     * Earlier tasks are never removed; each new call posts another, which is why the task compares
     * identities.
     */
    private static void timerDelayRemoveDialog(long milliseconds) {

        if (delayedHandler == null) {

            // new Handler() binds to the calling thread's looper, so every timeout task runs on
            // the thread of the first call.
            delayedHandler = new Handler();
        }
        final AlertDialog dialog = progressDialog;
        delayedHandler.postDelayed(
                () -> {
                    // Checks for the same dialog because it may already have been hidden and
                    // cleared, or replaced by a newer one, before the delay ends.
                    if(progressDialog != null && progressDialog == dialog) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                }, milliseconds);
    }

    /**
     * Posts to the main looper so any thread may call it. A button is added only when both its
     * label and its listener are non-null. Build or show failures are logged and swallowed.
     */
    public static void showAlert(final Context context, final boolean cancelable, final String title, final String message, final String positiveButton, final String negativeButton,
                                 final DialogInterface.OnClickListener positiveClickListener, final DialogInterface.OnClickListener negativeClickListener) {

        new Handler(Looper.getMainLooper()).post(() -> {

            try {

                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setCancelable(cancelable);
                builder.setMessage(message);
                builder.setTitle(title);

                if (positiveClickListener != null && positiveButton != null) {
                    builder.setPositiveButton(positiveButton, positiveClickListener);
                }

                if (negativeClickListener != null && negativeButton != null) {
                    builder.setNegativeButton(negativeButton, negativeClickListener);
                }

                builder.show();
            } catch (Exception e) {

                VoxLog.exceptionLog(e);
                CrashManager.Companion.getSharedCrashManager().logCrash(e);
            }
        });
    }

    public static void showAlert(Context context, String title, String message) {

        new Handler(Looper.getMainLooper()).post(() -> showAlert(context, true, title, message,
                context.getResources().getString(R.string.alert_ok), null /* negative button */,
                (dialog, which) -> dialog.dismiss(), null));
    }

    public static void showErrorAlert(Context context, Error error, DialogInterface.OnClickListener alertListener) {
        showAlert(context, context.getResources().getString(R.string.alert_failed_network_title), error.getMessage(), alertListener);
    }

    /**
     * OK dismisses first, then calls alertListener, which must be non-null.
     */
    public static void showAlert(Context context, String title, String message, DialogInterface.OnClickListener alertListener) {

        new Handler(Looper.getMainLooper()).post(() -> showAlert(context, true, title, message,
                context.getResources().getString(R.string.alert_ok), null /* negative */,
                (dialog, which) -> {
                    dialog.dismiss();
                    alertListener.onClick(dialog, which);
                }, null));
    }

    /**
     * Not cancelable: the user must press Retry or, when showCancel is true, Cancel. Retry
     * dismisses and then runs positiveListener; Cancel only dismisses.
     */
    public static void showNetworkRetryAlert(Context context, boolean showCancel, DialogInterface.OnClickListener positiveListener) {

        new Handler(Looper.getMainLooper()).post(() -> showAlert(context, false /* cancel */,
                context.getResources().getString(R.string.alert_failed_network_title), //Title
                context.getResources().getString(R.string.alert_failed_network_message), //Message
                context.getResources().getString(R.string.alert_retry),
                showCancel ? context.getResources().getString(R.string.alert_cancel) : null,
                (dialog, which) -> {
                    dialog.dismiss();
                    positiveListener.onClick(dialog, which);
                },
                showCancel ? (dialog, which) -> dialog.dismiss() : null));
    }
}
