package com.dalnevia.utils;

import android.util.Log;

import com.dalnevia.Application;

/**
 * Output is written only in development builds, under the tag "VOX".
 */
public class VoxLog {
    private static final String TAG = "VOX";

    public static void log(String data) {
        if (Application.BUILD_TYPE.isDevelopment()) Log.d(TAG, String.valueOf(data));
    }

    public static void errorLog(Error error) {
        if (Application.BUILD_TYPE.isDevelopment() && error.getLocalizedMessage() != null) {
            // A null message is skipped here but not in exceptionLog, where log writes it as "null".
            log(error.getLocalizedMessage());
        }
    }

    public static void exceptionLog(Throwable error) {
        if (Application.BUILD_TYPE.isDevelopment()) {
            log(error.getLocalizedMessage());
        }
    }
}
