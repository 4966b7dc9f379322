/*
 * Contract for per-environment setup: JavaScript handlers, the default crash platform, optional
 * analytics for a context, and Braze initialisation.
 */
package com.dalnevia.vendor;

import android.content.Context;

import com.dalnevia.crashHandling.CrashPlatform;
import com.dalnevia.web.JavascriptHandler;

import java.util.Collection;
import java.util.Optional;

public interface Environment {
    Collection<JavascriptHandler> javascriptHandlers(Context context);

    CrashPlatform defaultCrashPlatform();
    Optional<Analytics> defaultAnalytics(Context context);

    void initialiseBraze(Context context);
}
