package com.amap.api.maps;

import com.amap.api.maps.model.LatLngBounds;

import java.util.Arrays;

/** Stand-in for AMap's camera factory. */
public class CameraUpdateFactory {
    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        return new CameraUpdate(Arrays.asList(bounds.southwest, bounds.northeast), padding);
    }
}
