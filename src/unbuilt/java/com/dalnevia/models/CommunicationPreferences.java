/*
 * Carries the device, user and token details that Gson serializes through the exposed field names;
 * the constructor fills them from AppSettings and the Build constants. The static side registers a
 * second FirebaseApp under the name "Secondary", with an application ID picked by build type, then
 * fetches its instance-ID token asynchronously and stores it in AppSettings, marked as not yet
 * sent. setupSecondaryFirebaseForPushNotifications must run before invalidateFcmToken, because
 * both look up the same named app, and the constructor reads whatever token was last saved.
 */
package com.dalnevia.models;

import android.content.Context;
import android.os.Build;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.dalnevia.utils.AppSettings;
import com.dalnevia.utils.BuildType;
import com.dalnevia.utils.VoxLog;

import java.io.IOException;

import okhttp3.Cookie;

public class CommunicationPreferences {


    @Expose
    @SerializedName("fcmToken")
    private String fcmToken;

    @Expose
    @SerializedName("pushNotificationsEnabled")
    private Boolean pushNotificationsEnabled;

    @Expose
    @SerializedName("email")
    private String email;

    @Expose
    @SerializedName("applicationVersion")
    private String applicationVersion;

    @Expose
    @SerializedName("platform")
    private String platform;

    @Expose
    @SerializedName("osVersion")
    private String osVersion;

    @Expose
    @SerializedName("deviceMake")
    private String deviceMake;

    @Expose
    @SerializedName("deviceModel")
    private String deviceModel;

    @Expose
    @SerializedName("cookie")
    public Cookie cookie;

    public CommunicationPreferences(String email, Cookie cookie) {
                this.email = email;
        // Reads the token last stored by setNewToken, which may still be unset if no fetch has
        // completed yet.
        this.fcmToken = AppSettings.getFcmToken();
        this.pushNotificationsEnabled = AppSettings.getNotificationState();
        this.applicationVersion = AppSettings.getAppVersion();
        this.platform = "Android";
        this.osVersion = AppSettings.getOsVersion();
        this.deviceMake = android.os.Build.MANUFACTURER;
        // Build.PRODUCT is the overall product name, which is distinct from Build.MODEL.
        this.deviceModel = android.os.Build.PRODUCT;
        this.cookie = cookie;
    }

    /**
     * Name under which the secondary FirebaseApp is registered and later looked up by every static
     * method here.
     */
    private static String firebaseSecondary = "Secondary";

    public String getFcmToken() {
        return fcmToken;
    }

    @Override
    public String toString() {
        // Shows only the cookie's name, not its value, and calls name() on the cookie, so the
        // cookie must be non-null here.
        return "CommunicationPreferences{" +
                "fcmToken='" + fcmToken + '\'' +
                ", pushNotificationsEnabled=" + pushNotificationsEnabled +
                ", email='" + email + '\'' +
                ", applicationVersion='" + applicationVersion + '\'' +
                ", platform='" + platform + '\'' +
                ", osVersion='" + osVersion + '\'' +
                ", deviceMake='" + deviceMake + '\'' +
                ", deviceModel='" + deviceModel + '\'' +
                ", cookieName='" + cookie.name() + '\'' +
                '}';
    }

    /**
     * Set once, when the class loads; the first build-type check that matches decides the value.
     */
    private static String id;
    static {
        // Firebase application ID of the secondary app, chosen per build type
        if (BuildType.isRelease("release")) {
            id = "FIREBASE_APP_ID_RELEASE";
        } else if (BuildType.isCFMaster("release")) {
            id = "FIREBASE_APP_ID_CF_MASTER";
        } else if (BuildType.isCFRelease("release")) {
            id = "FIREBASE_APP_ID_CF_RELEASE";
        } else if (BuildType.isVOXUAT("release")) {
            id = "FIREBASE_APP_ID_VOX_UAT";
        }
    }

    /**
     * FirebaseApp.initializeApp throws if the name is already registered, so this is meant to be
     * called once per process and before invalidateFcmToken.
     */
    public static void setupSecondaryFirebaseForPushNotifications(Context context) {
        FirebaseApp.initializeApp(context,
                new FirebaseOptions.Builder()
                        .setApplicationId(id)
                        .build(),
                firebaseSecondary);

        FirebaseInstanceId instanceId = FirebaseInstanceId.getInstance(FirebaseApp.getInstance(firebaseSecondary));
        // Returns before the token arrives; saving happens later in the completion listener.
        setNewToken(instanceId);

    }

    public static void invalidateFcmToken() {

        final FirebaseInstanceId instanceId = FirebaseInstanceId.getInstance(FirebaseApp.getInstance(firebaseSecondary));
        // deleteInstanceId performs blocking network I/O, so it runs on a separate thread, and a
        // fresh token is requested only after the delete succeeds.
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    instanceId.deleteInstanceId();
                    setNewToken(instanceId);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
        t.start();

    }

    private static void setNewToken(FirebaseInstanceId instanceId) {

        instanceId.getInstanceId()
                .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                    @Override
                    public void onComplete(Task<InstanceIdResult> task) {
                        // A failed fetch is only logged, and the stored token and its sent flag
                        // are left unchanged.
                        if (!task.isSuccessful()) {
                            VoxLog.log("getInstanceId failed" + task.getException());
                            return;
                        }

                        // Get new Instance ID token
                        if (task.getResult() != null) {
                            String newToken = task.getResult().getToken();
                            // If the token changed or none is stored, save it and mark it as not sent
                            if (!newToken.equals(AppSettings.getFcmToken()) || AppSettings.getFcmToken() == null) {
                                AppSettings.saveFcmToken(newToken);
                                AppSettings.setFcmTokenSent(false);
                            }
                        }

                    }
                });
    }

}
