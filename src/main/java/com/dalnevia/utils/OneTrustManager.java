/*
 * Wraps the OneTrust headless consent SDK and starts tracking SDKs according to the stored
 * consent. start creates the SDK once and starts it; on success it registers a listener for banner
 * and preference-center decisions and applies consent right away. Consent handling initializes
 * Tealium, Adjust and, in production builds, Facebook app events only when the targeting group is
 * allowed, then passes consent on to AnalyticsEvent. showBanner, setupBanner and the consent
 * getters rely on start having created the SDK; the getters return false until then.
 */
package com.dalnevia.utils;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.LogLevel;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.onetrust.otpublishers.headless.Public.OTCallback;
import com.onetrust.otpublishers.headless.Public.OTEventListener;
import com.onetrust.otpublishers.headless.Public.OTPublishersHeadlessSDK;
import com.onetrust.otpublishers.headless.Public.OTUIDisplayReason.OTUIDisplayReason;
import com.onetrust.otpublishers.headless.Public.Response.OTResponse;
import com.dalnevia.Application;
import com.dalnevia.crashHandling.CrashManager;
import com.dalnevia.tealium.TealiumManager;

public class OneTrustManager {

    /**
     * Consent group ids read by the consent getters; a status of 1 counts as allowed.
     */
    private static final String targetingGroupId = "C0004", performanceGroupId = "C0002", functionalGroupId = "C0003";

    private OTPublishersHeadlessSDK otPublishersHeadlessSDK;

    private static OneTrustManager instance;

    /**
     * Lazily created singleton; the SDK inside it is created only by start.
     */
    public static OneTrustManager shared() {

        if (instance == null) {
            instance = new OneTrustManager();
        }

        return instance;
    }

    public void showBanner(FragmentActivity activity) {

        otPublishersHeadlessSDK.showBannerUI(activity);
    }

    /**
     * Calling start again reuses the existing SDK but starts it again, and each success adds
     * another event listener.
     */
    public void start(Context context) {

        if(otPublishersHeadlessSDK == null) {
             otPublishersHeadlessSDK = new OTPublishersHeadlessSDK(context);
        }

        // The success path applies the stored consent immediately, so tracking SDKs start without
        // waiting for a user choice.
        otPublishersHeadlessSDK.startSDK("cdn.cookielaw.org", "YOUR_ONETRUST_APP_ID", AppSettings.getLanguage(), null, new OTCallback() {
            @Override
            public void onSuccess(OTResponse response) {
                VoxLog.log("OneTrust SDK setup successfully");

                //Listen for consent changes
                otPublishersHeadlessSDK.addEventListener(getListener(context));

                handleConsentChange(context);
            }

            @Override
            public void onFailure(OTResponse response) {

                // Failures are logged and reported as a crash with the response code and message;
                // consent is not applied and no listener is added.
                String responseMsg =  String.format("OneTrust init failed with error code: %s \n OneTrust error details: %s",
                        response.getResponseCode(), response.getResponseMessage());

                VoxLog.log(responseMsg);
                CrashManager.Companion.getSharedCrashManager().logCrash(new Exception(responseMsg));
            }
        });
    }

    /**
     * Runs after start and after each accept, reject or confirm action. Each call with targeting
     * allowed repeats the initialization steps, including registering another lifecycle callback;
     * withdrawn consent only skips them, and nothing here stops SDKs already started.
     */
    private void handleConsentChange(Context context) {

        if (context != null) {

            if (isTargetingAllowed()) {

                VoxLog.log("OneTrust targeting cookies allowed");

                //The following are initialised only when targeting is allowed.
                if (context.getApplicationContext() instanceof com.dalnevia.Application) {

                    TealiumManager.Companion.getShared().init((com.dalnevia.Application) context.getApplicationContext());
                }

                // Adjust runs in the production environment with verbose logging in every build
                // type.
                AdjustConfig adjustConfig = new AdjustConfig(context, "YOUR_ADJUST_APP_TOKEN", "production");
                adjustConfig.setLogLevel(LogLevel.VERBOSE);
                Adjust.onCreate(adjustConfig);
                ((com.dalnevia.Application) context.getApplicationContext()).registerActivityLifecycleCallbacks(new AdjustLifecycleCallbacks());

                // Facebook app activation is limited to production builds; the log line reports
                // whether the Facebook SDK is initialised at that point.
                if(com.dalnevia.Application.BUILD_TYPE.isProduction()){
                    AppEventsLogger.activateApp((com.dalnevia.Application) context.getApplicationContext());
                    VoxLog.log(String.format("FacebookSDK Initialised: %s", FacebookSdk.isInitialized()));
                }
            }

            // Performance and functional groups only produce log lines here.
            if (isPerformanceAllowed()) {
                VoxLog.log("OneTrust performance cookies allowed");
            }

            if (isFunctionalAllowed()) {
                VoxLog.log("OneTrust functional cookies allowed");
            }

            // Runs for every non-null context, whatever the group results.
            AnalyticsEvent.setConsent(context);
        }
    }

    /**
     * Accept-all, reject-all and confirm-choices actions apply consent again.
     */
    private OTEventListener getListener(Context context) {
        return new OTEventListener() {
            @Override
            public void allSDKViewsDismissed(String s) {
            }

            @Override
            public void onHideBanner() {
            }

            @Override
            public void onHidePreferenceCenter() {
            }

            @Override
            public void onShowBanner(OTUIDisplayReason otui) {
            }

            @Override
            public void onShowPreferenceCenter(OTUIDisplayReason otui) {
            }

            @Override
            public void onBannerClickedAcceptAll() {
                handleConsentChange(context);
            }

            @Override
            public void onBannerClickedRejectAll() {
                handleConsentChange(context);
            }

            @Override
            public void onPreferenceCenterAcceptAll() {
                handleConsentChange(context);
            }

            @Override
            public void onPreferenceCenterRejectAll() {
                handleConsentChange(context);
            }

            @Override
            public void onPreferenceCenterConfirmChoices() {
                handleConsentChange(context);
            }

            @Override
            public void onShowVendorList() {
            }

            @Override
            public void onHideVendorList() {
            }

            @Override
            public void onVendorConfirmChoices() {
            }

            @Override
            public void onVendorListVendorConsentChanged(String s, int i) {
            }

            @Override
            public void onVendorListVendorLegitimateInterestChanged(String s, int i) {
            }

            @Override
            public void onPreferenceCenterPurposeConsentChanged(String s, int i) {
            }

            @Override
            public void onPreferenceCenterPurposeLegitimateInterestChanged(String s, int i) {
            }
        };
    }

    public void setupBanner(FragmentActivity activity){
        // Requires start to have created the SDK first, like showBanner.
        otPublishersHeadlessSDK.setupUI(activity, 0);
    }

    public boolean isTargetingAllowed() {

        if(otPublishersHeadlessSDK == null){
            VoxLog.log("OneTrust has not been initialised yet, returning 'false' for targeting cookies");
            return false;
        }

        // Any status other than 1 counts as not allowed.
        return otPublishersHeadlessSDK.getConsentStatusForGroupId(targetingGroupId) == 1;
    }

    public boolean isPerformanceAllowed() {

        if(otPublishersHeadlessSDK == null){
            VoxLog.log("OneTrust has not been initialised yet, returning 'false' for performance cookies");
            return false;
        }

        return otPublishersHeadlessSDK.getConsentStatusForGroupId(performanceGroupId) == 1;
    }

    public boolean isFunctionalAllowed() {

        if(otPublishersHeadlessSDK == null){
            VoxLog.log("OneTrust has not been initialised yet, returning 'false' for functional cookies");
            return false;
        }

        return otPublishersHeadlessSDK.getConsentStatusForGroupId(functionalGroupId) == 1;
    }

}
