package com.amap.api.maps;

/** Stand-in for AMap's gesture settings: the stand-in map has no gestures or zoom controls. */
public class UiSettings {
    public void setRotateGesturesEnabled(boolean enabled) {}
    public void setZoomControlsEnabled(boolean enabled) {}
}
