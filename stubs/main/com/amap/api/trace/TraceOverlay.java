/*
 * Status, distance and wait are plain fields that only the caller sets; each add redraws the whole
 * line, and the camera fits the points with a padding of 50.
 */
package com.amap.api.trace;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for AMap's trace overlay: the processed line on the map, with its status, distance and wait. */
public class TraceOverlay {
    public static final int TRACE_STATUS_PREPARE = 0;
    public static final int TRACE_STATUS_PROCESSING = 1;
    public static final int TRACE_STATUS_FINISH = 2;
    public static final int TRACE_STATUS_FAILURE = 3;

    private final AMap map;
    private final Polyline polyline;
    private final List<LatLng> points = new ArrayList<LatLng>();
    private int traceStatus = TRACE_STATUS_PREPARE;
    private int distance, waitTime;

    public TraceOverlay(AMap map) {
        this.map = map;
        polyline = map.addPolyline(new PolylineOptions().width(12));
    }

    public void add(List<LatLng> segment) {
        points.addAll(segment);
        polyline.setPoints(points);
    }

    public void remove() {
        polyline.remove();
    }

    public void setProperCamera(List<LatLng> list) {
        map.animateCamera(new CameraUpdate(new ArrayList<LatLng>(list), 50));
    }

    public void zoopToSpan() {
        setProperCamera(points);
    }

    public int getTraceStatus() {
        return traceStatus;
    }

    public void setTraceStatus(int traceStatus) {
        this.traceStatus = traceStatus;
    }

    public int getDistance() {
        return distance;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public int getWaitTime() {
        return waitTime;
    }

    public void setWaitTime(int waitTime) {
        this.waitTime = waitTime;
    }
}
