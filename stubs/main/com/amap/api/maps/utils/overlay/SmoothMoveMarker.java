/*
 * The marker steps every 40 ms on the main thread, placed by elapsed time so late frames catch up;
 * starting again runs a second loop beside the first.
 */
package com.amap.api.maps.utils.overlay;

import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for AMap's moving marker: over the total duration it moves its marker along the points
 * at an even ground speed, telling the listener the distance (m) still to go at each step.
 */
public class SmoothMoveMarker {
    public interface MoveListener {
        void move(double distance);
    }

    private final AMap map;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private BitmapDescriptor descriptor;
    private List<LatLng> points;
    private long duration;
    private Marker marker;
    private MoveListener moveListener;

    public SmoothMoveMarker(AMap map) {
        this.map = map;
    }

    public void setDescriptor(BitmapDescriptor descriptor) {
        this.descriptor = descriptor;
    }

    public void setPoints(List<LatLng> points) {
        this.points = new ArrayList<LatLng>(points);
        if (marker == null) {
            marker = map.addMarker(points.get(0), descriptor);
        } else {
            marker.setPosition(points.get(0));
        }
    }

    /** @param duration seconds */
    public void setTotalDuration(int duration) {
        this.duration = duration * 1000L;
    }

    public Marker getMarker() {
        return marker;
    }

    public void setMoveListener(MoveListener moveListener) {
        this.moveListener = moveListener;
    }

    public void startSmoothMove() {
        // Distance from the first point to each point.
        final double[] along = new double[points.size()];
        float[] d = new float[1];
        for (int i = 1; i < along.length; i++) {
            LatLng a = points.get(i - 1), b = points.get(i);
            Location.distanceBetween(a.latitude, a.longitude, b.latitude, b.longitude, d);
            along[i] = along[i - 1] + d[0];
        }
        final double total = along[along.length - 1];
        final long start = SystemClock.uptimeMillis();
        handler.post(new Runnable() {
            @Override
            public void run() {
                double f = duration <= 0 ? 1 : Math.min(1, (SystemClock.uptimeMillis() - start) / (double) duration);
                double done = f * total;
                int i = 0;
                while (i < along.length - 2 && along[i + 1] < done) {
                    i++;
                }
                LatLng a = points.get(i), b = points.get(Math.min(i + 1, along.length - 1));
                double seg = along[Math.min(i + 1, along.length - 1)] - along[i];
                double t = seg == 0 ? 0 : (done - along[i]) / seg;
                // Only the position is set; AMap's own marker also turns to face along the current
                // leg.
                marker.setPosition(new LatLng(a.latitude + t * (b.latitude - a.latitude), a.longitude + t * (b.longitude - a.longitude)));
                if (moveListener != null) {
                    moveListener.move(total - done);
                }
                if (f < 1) {
                    handler.postDelayed(this, 40);
                }
            }
        });
    }
}
