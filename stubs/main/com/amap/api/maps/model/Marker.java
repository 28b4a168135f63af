package com.amap.api.maps.model;

import com.amap.api.maps.AMap;

/** Stand-in for AMap's marker: an icon at a position, with the map's info window above it once shown. */
public class Marker {
    private final AMap map;
    private LatLng position;
    public final BitmapDescriptor icon;
    private boolean infoWindowShown;

    public Marker(AMap map, LatLng position, BitmapDescriptor icon) {
        this.map = map;
        this.position = position;
        this.icon = icon;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
        map.invalidate();
    }

    public void showInfoWindow() {
        infoWindowShown = true;
        map.invalidate();
    }

    public boolean isInfoWindowShown() {
        return infoWindowShown;
    }
}
