/*
 * Configures the Braze SDK with a fixed endpoint, session and flush settings, location collection
 * and Firebase Cloud Messaging registration.
 */
package com.dalnevia;

import android.content.Context;

import com.braze.Braze;
import com.braze.configuration.BrazeConfig;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

class GoogleBrazeProvider {

    public static void initialise(Context context) {
        BrazeConfig.Builder configuration = new BrazeConfig.Builder()
                .setCustomEndpoint("sdk.fra-01.braze.eu")
                .setSessionTimeout(60)
                .setHandlePushDeepLinksAutomatically(true)
                .setIsLocationCollectionEnabled(true)
                .setIsFirebaseCloudMessagingRegistrationEnabled(true)
                .setFirebaseCloudMessagingSenderIdKey("YOUR_FCM_SENDER_ID")
                .setGreatNetworkDataFlushInterval(10);

        // The API key is added only when Google Play services report SUCCESS. Otherwise Braze is
        // configured without one.
        if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS) {
            configuration.setApiKey("YOUR_BRAZE_API_KEY");
        }

        Braze.configure(context, configuration.build());
    }

}
