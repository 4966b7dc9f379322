package com.dalnevia;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.braze.ui.BrazeDeeplinkHandler;
import com.dalnevia.analytics.braze.BrazeLinkHandler;
import com.dalnevia.auth0.WebPresentationAction;
import com.dalnevia.crashHandling.CrashManager;
import com.dalnevia.crashHandling.CrashPlatform;
import com.dalnevia.utils.AppSettings;
import com.dalnevia.utils.BuildType;
import com.dalnevia.utils.OneTrustManager;
import com.dalnevia.utils.VersionString;
import com.dalnevia.utils.VoxLog;

import java.util.ArrayList;
import java.util.UUID;

/**
 * The app's process-wide set-up: the static context, the app version and device identifier in
 * AppSettings, foreground/background tracking, crash platforms, Braze with its deep link handler,
 * and the consent SDK (which starts the analytics the user has consented to).
 */
public class Application extends android.app.Application {

    public static final BuildType BUILD_TYPE = BuildType.DEVELOPMENT;

    private static Context context;

    /**
     * The web page waiting for the user's login-or-guest choice on the pre-login screen.
     */
    private static WebPresentationAction webPresentationAction;

    public static Context getContext() {
        return context;
    }

    public static WebPresentationAction getWebPresentationAction() {
        return webPresentationAction;
    }

    public static void setWebPresentationAction(WebPresentationAction action) {
        webPresentationAction = action;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first, so everything started below can reach Application.getContext().
        context = this;

        saveAppVersion();
        // The identifier is made only once and is kept for as long as AppSettings holds it.
        if (TextUtils.isEmpty(AppSettings.getDeviceIdentifier())) {
            AppSettings.saveDeviceIdentifier(UUID.randomUUID().toString());
        }

        // Registered in onCreate, before any activity starts, so the first start is counted.
        ApplicationState.init(this);

        ArrayList<CrashPlatform> platforms = new ArrayList<>();
        platforms.add(VendorEnvironment.getInstance().defaultCrashPlatform());
        CrashManager.Companion.getSharedCrashManager().addPlatforms(platforms);

        VendorEnvironment.getInstance().initialiseBraze(this);
        // The handler is set after Braze is initialised, so Braze deep links go through
        // BrazeLinkHandler.
        BrazeDeeplinkHandler.setBrazeDeeplinkHandler(new BrazeLinkHandler());
        VoxLog.log("Braze configured, deep link handler: BrazeLinkHandler");

        // Started last: the consent SDK starts the consented analytics, which rely on the set-up
        // above.
        OneTrustManager.shared().start(this);
    }

    private void saveAppVersion() {
        try {
            String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            AppSettings.setAppVersion(new VersionString(versionName));
        } catch (PackageManager.NameNotFoundException | IllegalArgumentException e) {
            VoxLog.log("App version could not be read: " + e.getLocalizedMessage());
        }
    }
}
