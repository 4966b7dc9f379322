package com.dalnevia;

import android.util.Log;

import com.dalnevia.crashHandling.CrashEventToken;
import com.dalnevia.crashHandling.CrashPlatform;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

/**
 * Sends crash logging to Firebase Crashlytics: caught exceptions as non-fatal reports, messages
 * as breadcrumb logs and values as custom keys of the next report. Each call is also written to
 * the log (tag "Crashlytics"). While Crashlytics is not set up in this process (no default
 * FirebaseApp, or no Crashlytics component registered), the log is all there is.
 */
public class FirebaseCrashPlatform implements CrashPlatform {

    private static final String TAG = "Crashlytics";

    /**
     * The log line says whether reports will reach Crashlytics or only the log.
     */
    public FirebaseCrashPlatform() {
        Log.i(TAG, "crash platform added: Firebase Crashlytics"
                + (crashlytics() == null ? " (not set up in this process: logging only)" : ""));
    }

    /**
     * Looked up on each call, so reports reach Crashlytics once it is set up later in the process.
     */
    private static FirebaseCrashlytics crashlytics() {
        try {
            return FirebaseCrashlytics.getInstance();
        } catch (IllegalStateException | NullPointerException e) {
            return null;
        }
    }

    @Override
    public void logCrash(Exception exception) {
        // The log is always written, whether or not Crashlytics is set up.
        Log.w(TAG, "non-fatal: " + exception);
        FirebaseCrashlytics crashlytics = crashlytics();
        if (crashlytics != null) {
            crashlytics.recordException(exception);
        }
    }

    @Override
    public void logMessage(String message) {
        Log.i(TAG, "log: " + message);
        FirebaseCrashlytics crashlytics = crashlytics();
        if (crashlytics != null) {
            crashlytics.log(message);
        }
    }

    @Override
    public void logObject(Object value, CrashEventToken key) {
        Log.i(TAG, "key " + key.getString() + " = " + value);
        FirebaseCrashlytics crashlytics = crashlytics();
        if (crashlytics != null) {
            // The token's string is the key name, and the value is sent as its toString().
            crashlytics.setCustomKey(key.getString(), value.toString());
        }
    }
}
