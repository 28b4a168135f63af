package com.amap.api.location;

import android.location.Location;

/** Stand-in for AMap's location result: the framework's fix with the address the Geocoder gave. */
public class AMapLocation extends Location {
    private final String address;

    AMapLocation(Location location, String address) {
        super(location);
        this.address = address;
    }

    public String getAddress() {
        return address;
    }
}
