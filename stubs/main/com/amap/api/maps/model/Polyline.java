package com.amap.api.maps.model;

import com.amap.api.maps.AMap;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for AMap's line on the map. */
public class Polyline {
    private final AMap map;
    private List<LatLng> points;
    public final float width;
    public final BitmapDescriptor texture;

    public Polyline(AMap map, PolylineOptions options) {
        this.map = map;
        points = new ArrayList<LatLng>(options.points);
        width = options.width;
        texture = options.texture;
    }

    public List<LatLng> getPoints() {
        return points;
    }

    public void setPoints(List<LatLng> points) {
        this.points = new ArrayList<LatLng>(points);
        map.invalidate();
    }

    public void remove() {
        map.remove(this);
    }
}
