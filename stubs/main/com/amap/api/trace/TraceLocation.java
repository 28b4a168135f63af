package com.amap.api.trace;

/** Stand-in for AMap's trace input point: position and fix time (ms); speed and bearing unused here. */
public class TraceLocation {
    private final double latitude, longitude;
    private final long time;

    public TraceLocation(double latitude, double longitude, float speed, float bearing, long time) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.time = time;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public long getTime() {
        return time;
    }
}
