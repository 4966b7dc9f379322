/*
 * Supplies the Firebase- and Google-backed implementations that the Environment interface asks
 * for, through one lazily created instance.
 */
package com.dalnevia;

import android.content.Context;

import com.dalnevia.crashHandling.CrashPlatform;
import com.dalnevia.vendor.Analytics;
import com.dalnevia.vendor.Environment;
import com.dalnevia.web.JavascriptHandler;

import java.util.Collection;
import java.util.Collections;
import java.util.Optional;

public class VendorEnvironment implements Environment {

    private static VendorEnvironment instance;

    /**
     * Created on the first call and reused afterwards; the private constructor makes this the only
     * way to obtain it.
     */
    public static VendorEnvironment getInstance() {
        if (instance == null) {
            instance = new VendorEnvironment();
        }

        return instance;
    }

    private VendorEnvironment() { }

    @Override
    public CrashPlatform defaultCrashPlatform() {
        return new FirebaseCrashPlatform();
    }

    @Override
    public void initialiseBraze(Context context) {
        GoogleBrazeProvider.initialise(context);
    }

    @Override
    public Collection<JavascriptHandler> javascriptHandlers(Context context) {
        // Returns a new single-element list on each call, holding one Firebase web bridge for the
        // given context.
        return Collections.singletonList(new FirebaseWebBridge(context));
    }

    @Override
    public Optional<Analytics> defaultAnalytics(Context context) {
        // Never empty, and the context is not used.
        return Optional.of(new GoogleAnalytics());
    }

}
