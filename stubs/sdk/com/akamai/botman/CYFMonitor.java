// Stand-in for Akamai Bot Manager's mobile SDK (com.akamai.botman), which no registry here serves:
// only getSensorData(), whose value the web view sends as the X-acf-sensor-data header. It returns
// a fixed marker instead of collected sensor data.
package com.akamai.botman;

import android.util.Log;

public class CYFMonitor {

    private static final String TAG = "AkamaiBotMan";
    private static final String SENSOR_DATA = "stand-in-sensor-data";

    private CYFMonitor() { }

    public static String getSensorData() {
        Log.i(TAG, "getSensorData: " + SENSOR_DATA);
        return SENSOR_DATA;
    }
}
