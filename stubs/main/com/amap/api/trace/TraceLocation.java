package com.amap.api.trace;

/** Stand-in for AMap's trace input point: position, speed, bearing and fix time (ms); matching here uses position and time. */
public class TraceLocation {
    private final double latitude, longitude;
    private final float speed, bearing;
    private final long time;

    public TraceLocation(double latitude, double longitude, float speed, float bearing, long time) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.speed = speed;
        this.bearing = bearing;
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
