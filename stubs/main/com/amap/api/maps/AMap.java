package com.amap.api.maps;

import android.view.View;

import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Stand-in for AMap's map controller: holds the lines, markers and camera that its MapView draws. */
public class AMap {
    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    private final View view;
    private final UiSettings uiSettings = new UiSettings();
    final List<Polyline> polylines = new CopyOnWriteArrayList<Polyline>();
    final List<Marker> markers = new CopyOnWriteArrayList<Marker>();
    CameraUpdate camera;
    private InfoWindowAdapter infoWindowAdapter;

    AMap(View view) {
        this.view = view;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void animateCamera(CameraUpdate update) {
        camera = update;
        invalidate();
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
        invalidate();
    }

    /** The adapter's window for a marker that shows it. */
    public View infoWindowOf(Marker marker) {
        // Only getInfoWindow is asked and null means no window is drawn, whereas AMap then falls
        // back to getInfoContents and its default window.
        return infoWindowAdapter == null ? null : infoWindowAdapter.getInfoWindow(marker);
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(this, options);
        polylines.add(polyline);
        invalidate();
        return polyline;
    }

    /**
     * Takes the position and icon directly, where AMap's addMarker takes a MarkerOptions.
     */
    public Marker addMarker(LatLng position, BitmapDescriptor icon) {
        Marker marker = new Marker(this, position, icon);
        markers.add(marker);
        invalidate();
        return marker;
    }

    public void remove(Object overlay) {
        polylines.remove(overlay);
        markers.remove(overlay);
        invalidate();
    }

    public void invalidate() {
        view.postInvalidate();
    }
}
