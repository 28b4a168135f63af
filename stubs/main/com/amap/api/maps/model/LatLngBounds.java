package com.amap.api.maps.model;

/** Stand-in for AMap's bounds: the two corners that the camera is to show. */
public class LatLngBounds {
    public final LatLng southwest;
    public final LatLng northeast;

    public LatLngBounds(LatLng southwest, LatLng northeast) {
        this.southwest = southwest;
        this.northeast = northeast;
    }
}
