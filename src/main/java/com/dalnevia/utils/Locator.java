/*
 * Singleton that asks for fine location permission and, once it is granted and GPS is enabled,
 * subscribes to GPS updates spaced at least ten minutes and 500 m apart. An inner listener stores
 * the latest fix and forwards each one to registered observers. Callers start with
 * checkForPermissions from an activity and pass the activity's permission results to
 * handlePermissionsResult, which starts updates on a grant.
 */
package com.dalnevia.utils;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.dalnevia.Application;
import com.dalnevia.R;

import java.util.ArrayList;
import java.util.List;

public class Locator {

    /**
     * Request code that ties permission results to this class in handlePermissionsResult.
     */
    private static final int PERMISSION_REQUEST_CODE = 99;
    private static final String REQUIRED_LOCATION_PERMISSION = Manifest.permission.ACCESS_FINE_LOCATION;
    private static final long DEFAULT_UPDATE_TIME = 1000 * 60 * 10; //Update every 10 minutes.
    private static final float DEFAULT_MINIMUM_DISTANCE = 500; //Update every 500m moved
    private static Locator locator;
    private final InternalListener listener;

    private LocationManager manager;

    /**
     * The manager is only looked up when a context is given.
     */
    private Locator(Context context) {

        this.manager = null;
        this.listener = new InternalListener();

        if (context != null) {
            this.manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        }
    }

    public static Locator instance() {
        if (locator == null) {
            locator = new Locator(Application.getContext());
        }
        return locator;
    }

    public void registerObserver(LocationObserver locationObserver) {
        listener.registerObserver(locationObserver);
    }

    public void removeObserver(LocationObserver locationObserver) {
        listener.removeObserver(locationObserver);
    }

    /**
     * Null until the first update arrives; it is not filled from the platform's own last known
     * location.
     */
    public Location getLocation() {
        return listener.getLastKnownLocation();
    }

    public void checkForPermissions(Activity activity) {

        if (activity != null) {

            // Already granted: start updates straight away. Otherwise a rationale dialog is shown
            // first when the platform says one is due, and its OK button triggers the request.
            if (ContextCompat.checkSelfPermission(activity, REQUIRED_LOCATION_PERMISSION) == PackageManager.PERMISSION_GRANTED) {
                requestLocationUpdates();
            } else {

                if (ActivityCompat.shouldShowRequestPermissionRationale(activity, REQUIRED_LOCATION_PERMISSION)) {

                    AlertDialog alert = new AlertDialog
                            .Builder(activity)
                            .setMessage(R.string.alert_location_message)
                            .setPositiveButton(R.string.alert_ok, (dialog, which) -> requestPermissions(activity))
                            .create();

                    alert.show();

                } else {
                    requestPermissions(activity);
                }
            }
        }
    }

    /**
     * Ignores other request codes; starts updates only if fine location is among the granted
     * results, checked pair by pair.
     */
    public void handlePermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        if (PERMISSION_REQUEST_CODE == requestCode) {

            for (int i = 0; i < permissions.length; i++) {

                if (REQUIRED_LOCATION_PERMISSION.equals(permissions[i]) && grantResults[i] == PackageManager.PERMISSION_GRANTED) {

                    requestLocationUpdates();
                    break;
                }
            }
        }
    }

    private void requestPermissions(Activity activity) {
        if (activity != null) {
            ActivityCompat.requestPermissions(activity, new String[]{REQUIRED_LOCATION_PERMISSION}, PERMISSION_REQUEST_CODE);
        }
    }

    /**
     * Only the GPS provider is used; if it is disabled nothing is registered, and since
     * onProviderEnabled does nothing, enabling GPS later needs another call. A SecurityException
     * is logged.
     */
    private void requestLocationUpdates() {

        try {
            if (manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, DEFAULT_UPDATE_TIME, DEFAULT_MINIMUM_DISTANCE, listener);
            }
        }
        catch (SecurityException exception) {
            VoxLog.exceptionLog(exception);
        }
    }



    /**
     * Receives the platform callbacks and notifies observers in registration order.
     */
    private static class InternalListener implements LocationListener {

        private final List<LocationObserver> observers;
        private Location lastKnownLocation;

        public InternalListener() {
            observers = new ArrayList<>();
            lastKnownLocation = null;
        }


        @Override
        public void onLocationChanged(Location location) {
            lastKnownLocation = location;
            observers.forEach(locationObserver -> locationObserver.didChange(location));
        }

        @Override
        public void onStatusChanged(String s, int i, Bundle bundle) {
        }

        @Override
        public void onProviderEnabled(String s) {
        }

        @Override
        public void onProviderDisabled(String s) {
        }

        Location getLastKnownLocation() {
            return lastKnownLocation;
        }


        /**
         * Null observers are ignored; the same observer added twice is notified twice and needs
         * two removals.
         */
        public void registerObserver(LocationObserver locationObserver) {
            if (locationObserver != null) {
                observers.add(locationObserver);
            }
        }

        public void removeObserver(LocationObserver locationObserver) {
            if (locationObserver != null) {
                observers.remove(locationObserver);
            }
        }
    }

    public interface LocationObserver {
        void didChange(Location location);
    }
}
