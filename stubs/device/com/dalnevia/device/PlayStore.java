/*
 * Stand-in for the Play Store's side of in-app updates: there is no store here, so wherever the
 * app asks AppUpdateManagerFactory for its update manager it gets Play's own test double,
 * FakeAppUpdateManager, one per app process; the phone plays the store and the user with it
 * (Phone.update). A Robolectric shadow, named in robolectric.properties.
 */
package com.dalnevia.device;

import android.content.Context;

import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(AppUpdateManagerFactory.class)
public class PlayStore {
    private static FakeAppUpdateManager store;
    private static Context storeApp;

    @Implementation
    protected static AppUpdateManager create(Context context) {
        return store(context);
    }

    /** The store as the app's process reaches it. */
    static FakeAppUpdateManager store(Context context) {
        Context app = context.getApplicationContext();
        if (store == null || storeApp != app) {
            store = new FakeAppUpdateManager(app);
            storeApp = app;
        }
        return store;
    }
}
