// Stand-in for the OneTrust native SDK (com.onetrust.cmp:native-sdk), which no registry here
// serves: only the members the app calls. startSDK succeeds at once (nothing is downloaded). The
// banner is a plain dialog with two buttons, "Accept all" and "Reject all"; the choice is stored in
// shared preferences ("onetrust_stand_in"), so every instance reads it, and the listener is told.
// Consent per category (C0001 strictly necessary ... C0004 targeting) is -1 until a choice is
// made, then 1 after "Accept all", and after "Reject all" 0 (1 for C0001). Everything it does is
// logged under the tag "OneTrust".
package com.onetrust.otpublishers.headless.Public;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import com.onetrust.otpublishers.headless.Public.DataModel.OTSdkParams;
import com.onetrust.otpublishers.headless.Public.OTUIDisplayReason.OTUIDisplayReason;
import com.onetrust.otpublishers.headless.Public.Response.OTResponse;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class OTPublishersHeadlessSDK {

    private static final String TAG = "OneTrust";
    private static final String PREFERENCES = "onetrust_stand_in";
    private static final String KEY_CHOICE = "choice";
    private static final String KEY_DATE = "consented_date";
    private static final String ACCEPT_ALL = "accept_all";
    private static final String REJECT_ALL = "reject_all";
    private static final String STRICTLY_NECESSARY = "C0001";
    private static final String[] GROUPS = {"C0001", "C0002", "C0003", "C0004"};

    private final SharedPreferences preferences;
    private OTEventListener listener;

    public OTPublishersHeadlessSDK(Context context) {
        this.preferences = context.getApplicationContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public void startSDK(String domainUrl, String domainId, String language, OTSdkParams params, OTCallback callback) {
        Log.i(TAG, "startSDK " + domainUrl + " " + domainId + " language=" + language
                + " stored choice=" + preferences.getString(KEY_CHOICE, "none"));
        callback.onSuccess(new OTResponse("OT_SUCCESS", 200, "OneTrust stand-in started"));
    }

    /**
     * A later listener replaces the earlier one.
     */
    public void addEventListener(OTEventListener listener) {
        Log.i(TAG, "addEventListener");
        this.listener = listener;
    }

    /**
     * Shows the banner only while no choice has been made.
     */
    public void setupUI(FragmentActivity activity, int uiType) {
        if (preferences.contains(KEY_CHOICE)) {
            Log.i(TAG, "setupUI: consent already given (" + preferences.getString(KEY_CHOICE, "") + "), no banner");
        } else {
            showBannerUI(activity);
        }
    }

    public void showBannerUI(FragmentActivity activity) {
        Log.i(TAG, "showBannerUI");
        new AlertDialog.Builder(activity)
                .setTitle("Cookie preferences")
                .setMessage("We use cookies to run the app, measure its use and personalise offers. "
                        + "Accept all cookies or reject those that are not necessary.")
                .setCancelable(false)
                .setPositiveButton("Accept all", (dialog, which) -> choose(ACCEPT_ALL))
                .setNegativeButton("Reject all", (dialog, which) -> choose(REJECT_ALL))
                .show();
        if (listener != null) {
            listener.onShowBanner(new OTUIDisplayReason(101, "Banner shown: no consent given yet"));
        }
    }

    private void choose(String choice) {
        String date = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.ROOT) {{
            setTimeZone(TimeZone.getTimeZone("UTC"));
        }}.format(new Date());
        preferences.edit().putString(KEY_CHOICE, choice).putString(KEY_DATE, date).apply();
        Log.i(TAG, "banner choice: " + choice + ", groups " + groups());

        if (listener != null) {
            if (ACCEPT_ALL.equals(choice)) {
                listener.onBannerClickedAcceptAll();
            } else {
                listener.onBannerClickedRejectAll();
            }
            listener.onHideBanner();
            listener.allSDKViewsDismissed(ACCEPT_ALL.equals(choice) ? "BANNER_ALLOW_ALL" : "BANNER_REJECT_ALL");
        }
    }

    /**
     * 1 = consent given, 0 = refused, -1 = no choice made yet.
     */
    public int getConsentStatusForGroupId(String groupId) {
        String choice = preferences.getString(KEY_CHOICE, null);
        int status;
        if (choice == null) {
            status = -1;
        } else if (ACCEPT_ALL.equals(choice) || STRICTLY_NECESSARY.equals(groupId)) {
            status = 1;
        } else {
            status = 0;
        }
        return status;
    }

    /**
     * The script web pages read the app's consent from: it sets window.OTExternalConsent.
     */
    public String getOTConsentJSForWebView() {
        String choice = preferences.getString(KEY_CHOICE, null);
        String js = "window.OTExternalConsent = {\"consentedDate\":\"" + preferences.getString(KEY_DATE, "")
                + "\",\"groups\":\"" + (choice == null ? "" : groups()) + "\"};";
        Log.v(TAG, "getOTConsentJSForWebView: " + js);
        return js;
    }

    private String groups() {
        StringBuilder builder = new StringBuilder();
        for (String group : GROUPS) {
            if (builder.length() > 0) {
                builder.append(',');
            }
            builder.append(group).append(':').append(
                    ACCEPT_ALL.equals(preferences.getString(KEY_CHOICE, null)) || STRICTLY_NECESSARY.equals(group) ? 1 : 0);
        }
        return builder.toString();
    }
}
