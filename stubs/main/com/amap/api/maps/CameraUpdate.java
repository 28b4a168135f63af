package com.amap.api.maps;

import com.amap.api.maps.model.LatLng;

import java.util.List;

/** Stand-in for AMap's camera move: points the view must show, with padding in pixels. */
public class CameraUpdate {
    final List<LatLng> points;
    final int padding;

    public CameraUpdate(List<LatLng> points, int padding) {
        this.points = points;
        this.padding = padding;
    }
}
