/*
 * Callback contract for location fixes, provider status changes and integer GPS provider status
 * codes.
 */
package com.garravex.smartble.uwatch.labs.location;

import android.location.Location;
import android.os.Bundle;

public interface GPSLocationListener {
    void UpdateLocation(Location location);

    void UpdateStatus(String provider, int status, Bundle extras);

    void UpdateGPSProviderStatus(int gpsStatus);
}
