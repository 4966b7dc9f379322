package com.dalnevia.web;

import android.webkit.JavascriptInterface;

import com.dalnevia.utils.AnalyticsEvent;
import com.dalnevia.utils.VoxLog;

import java.util.Objects;

import org.json.JSONObject;

/**
 * This class handles the javascript bridge exposed to the web pages as TowerWebInterface.
 */
public class TowerBridge implements JavascriptHandler {

    private static final String OBJECT_NAME = "TowerWebInterface";

    @Override
    public String getObjectName() {
        return OBJECT_NAME;
    }

    /**
     * Pass JSON data to Adjust as a revenue or bridge event
     *
     * @param analyticsVendor SDK vendor to be called
     * @param eventName       name of the event to track
     * @param jsonData        data collected by JS function
     */
    @JavascriptInterface
    public void handle(String analyticsVendor, String eventName, String jsonData) {
        // Only the Adjust vendor is handled; any other value, including null, is ignored.
        if (Objects.equals(analyticsVendor, Vendor.ADJUST.value)) {
            try {
                JSONObject jsonObject = new JSONObject(jsonData.trim());
                // Purchases always count as revenue, whether or not isRevenue is present.
                if (eventName.equals("purchase")) {
                    AnalyticsEvent.trackRevenue(eventName, jsonObject);
                    return;
                }
                // A missing or non-boolean isRevenue throws and ends in the catch below, so
                // nothing is tracked.
                if ((boolean) jsonObject.get("isRevenue")) {
                    AnalyticsEvent.trackRevenue(eventName, jsonObject);
                } else {
                    AnalyticsEvent.trackAdjustBridgeEvent(eventName, jsonObject);
                }
            } catch (Exception ex) {
                VoxLog.log("Could not encode json data from Tower bridge");
            }
        }
    }
}
