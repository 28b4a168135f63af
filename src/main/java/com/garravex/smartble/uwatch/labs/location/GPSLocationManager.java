/*
 * Keeps one process-wide instance over the application context's LocationManager, with one shared
 * LocationListener. start stores the caller's listener, reports the current GPS state and
 * registers for updates. Each later platform callback is turned into UpdateLocation, UpdateStatus
 * or a GPSProviderStatus value. stop unregisters but leaves gpsListener set.
 */
package com.garravex.smartble.uwatch.labs.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;

/**
 * Drives the platform LocationManager's GPS provider for one GPSLocationListener at a time:
 * fixes, provider status and GPS on/off are handed on to it.
 */
public class GPSLocationManager {
    private static GPSLocationManager instance;
    private LocationManager locationManager;
    private GPSLocationListener gpsListener;

    private LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            // locationListener is registered only in start, after gpsListener has been assigned,
            // so callbacks always find a listener in place.
            gpsListener.UpdateLocation(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            gpsListener.UpdateStatus(provider, status, extras);
            // Any status other than the two unavailable ones, that is AVAILABLE, maps to
            // GPS_AVAILABLE.
            if (status == LocationProvider.OUT_OF_SERVICE) {
                gpsListener.UpdateGPSProviderStatus(GPSProviderStatus.GPS_OUT_OF_SERVICE);
            } else if (status == LocationProvider.TEMPORARILY_UNAVAILABLE) {
                gpsListener.UpdateGPSProviderStatus(GPSProviderStatus.GPS_TEMPORARILY_UNAVAILABLE);
            } else {
                gpsListener.UpdateGPSProviderStatus(GPSProviderStatus.GPS_AVAILABLE);
            }
        }

        @Override
        public void onProviderEnabled(String provider) {
            gpsListener.UpdateGPSProviderStatus(GPSProviderStatus.GPS_ENABLED);
        }

        @Override
        public void onProviderDisabled(String provider) {
            gpsListener.UpdateGPSProviderStatus(GPSProviderStatus.GPS_DISABLED);
        }
    };

    private GPSLocationManager(Context context) {
        // Keeping the application context means the singleton does not hold on to the activity
        // that first asked for it.
        locationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Later calls return the first instance and ignore their context.
     */
    public static synchronized GPSLocationManager getInstance(Context context) {
        if (instance == null) {
            instance = new GPSLocationManager(context);
        }
        return instance;
    }

    /** A fix a second; a new start replaces the previous listener. */
    public void start(GPSLocationListener listener) {
        gpsListener = listener;
        // The on/off state is reported before updates are requested, so the listener knows it
        // before the first fix or provider change arrives.
        gpsListener.UpdateGPSProviderStatus(locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                ? GPSProviderStatus.GPS_ENABLED : GPSProviderStatus.GPS_DISABLED);
        // A minimum interval of 1000 ms with a 0 m minimum distance makes updates time-driven
        // only, so a phone standing still still gets fixes.
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, locationListener);
    }

    public void stop() {
        // Unregisters the shared listener; a later start registers it again and replaces
        // gpsListener.
        locationManager.removeUpdates(locationListener);
    }
}
