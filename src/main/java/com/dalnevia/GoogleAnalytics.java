/*
 * Forwards analytics calls to Firebase Analytics: events are logged by a string name or by a
 * tracking key's name(), user properties are set from a UserProperty's key and optional value, and
 * consent is pushed from the OneTrust preferences. Each public method fetches the Firebase
 * instance from the given context when it is called, so no state carries over between calls.
 */
package com.dalnevia;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.dalnevia.data.FirebaseTrackingProvider;
import com.dalnevia.utils.OneTrustManager;
import com.dalnevia.utils.UserProperty;
import com.dalnevia.vendor.Analytics;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

public class GoogleAnalytics implements Analytics {

    private static Optional<FirebaseAnalytics> firebaseAnalytics = Optional.empty();

    private static Optional<FirebaseAnalytics> firebase(Context context) {
        if (context != null && !GoogleAnalytics.firebaseAnalytics.isPresent()) {
            GoogleAnalytics.firebaseAnalytics = Optional.of(FirebaseAnalytics.getInstance(context));
        }

        return GoogleAnalytics.firebaseAnalytics;
    }

    @Override
    public void logEvent(Context context, String event, Bundle params) {
        FirebaseAnalytics.getInstance(context).logEvent(event, params);
    }

    @Override
    public void logEvent(Context context, FirebaseTrackingProvider.Key eventKey, Bundle params) {
        // The event name is the key's name(), so renaming a key constant changes the event name
        // that Firebase receives.
        FirebaseAnalytics.getInstance(context).logEvent(eventKey.name(), params);
    }

    @Override
    public void setUserProperty(Context context, UserProperty userProperty) {
        // A null context or property makes this a no-op. An empty value is passed as null, which
        // Firebase treats as removing the property.
        if (context != null && userProperty != null) {
            FirebaseAnalytics.getInstance(context).setUserProperty(
                    userProperty.getKey().value,
                    userProperty.getValue().orElse(null)
            );
        }
    }


    @Override
    public void setConsent(Context context) {
        // Consent reflects OneTrust at the moment of the call, so this has to run again whenever
        // the user changes their choices.
        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(context);

        Map<FirebaseAnalytics.ConsentType, FirebaseAnalytics.ConsentStatus> consentSettings = new HashMap<>();
        consentSettings.put(
                FirebaseAnalytics.ConsentType.ANALYTICS_STORAGE,
                OneTrustManager.shared().isPerformanceAllowed() ? FirebaseAnalytics.ConsentStatus.GRANTED : FirebaseAnalytics.ConsentStatus.DENIED
        );
        // The targeting choice alone drives all three ad-related consent types, so they are always
        // granted or denied together.
        consentSettings.put(
                FirebaseAnalytics.ConsentType.AD_PERSONALIZATION,
                OneTrustManager.shared().isTargetingAllowed() ? FirebaseAnalytics.ConsentStatus.GRANTED :  FirebaseAnalytics.ConsentStatus.DENIED
        );
        consentSettings.put(
                FirebaseAnalytics.ConsentType.AD_STORAGE,
                OneTrustManager.shared().isTargetingAllowed() ? FirebaseAnalytics.ConsentStatus.GRANTED :  FirebaseAnalytics.ConsentStatus.DENIED
        );
        consentSettings.put(
                FirebaseAnalytics.ConsentType.AD_USER_DATA,
                OneTrustManager.shared().isTargetingAllowed() ? FirebaseAnalytics.ConsentStatus.GRANTED : FirebaseAnalytics.ConsentStatus.DENIED
        );

        analytics.setConsent(consentSettings);
    }
}
