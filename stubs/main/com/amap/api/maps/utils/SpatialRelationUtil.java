package com.amap.api.maps.utils;

import android.util.Pair;

import com.amap.api.maps.model.LatLng;

import java.util.List;

/** Stand-in for AMap's geometry helper. */
public class SpatialRelationUtil {
    /**
     * The point of the line nearest to point, with the index of the segment start it lies after
     * (planar in degrees, longitude scaled by the cosine of the latitude).
     */
    public static Pair<Integer, LatLng> calShortestDistancePoint(List<LatLng> points, LatLng point) {
        double k = Math.cos(Math.toRadians(point.latitude)), best = Double.MAX_VALUE;
        Pair<Integer, LatLng> nearest = null;
        for (int i = 0; i < points.size(); i++) {
            LatLng a = points.get(i), b = points.get(Math.min(i + 1, points.size() - 1));
            double dx = (b.longitude - a.longitude) * k, dy = b.latitude - a.latitude;
            double px = (point.longitude - a.longitude) * k, py = point.latitude - a.latitude;
            double len = dx * dx + dy * dy;
            double t = len == 0 ? 0 : Math.max(0, Math.min(1, (px * dx + py * dy) / len));
            double d = (px - t * dx) * (px - t * dx) + (py - t * dy) * (py - t * dy);
            if (d < best) {
                best = d;
                nearest = Pair.create(i, new LatLng(a.latitude + t * (b.latitude - a.latitude), a.longitude + t * (b.longitude - a.longitude)));
            }
        }
        return nearest;
    }
}
