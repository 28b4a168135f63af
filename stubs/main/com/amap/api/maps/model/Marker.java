package com.amap.api.maps.model;

import android.view.View;

import com.amap.api.maps.AMap;

/** Stand-in for AMap's marker: an icon at a position, with the info window the map's adapter builds when it is shown. */
public class Marker {
    private final AMap map;
    private LatLng position;
    public final BitmapDescriptor icon;
    private View infoWindow;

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
        infoWindow = map.infoWindowOf(this);
        map.invalidate();
    }

    public View getInfoWindow() {
        return infoWindow;
    }
}
