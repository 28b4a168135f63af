package com.amap.api.trace;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for AMap's road-matching service (no road network here): the given points come back as
 * the processed trace, with the distance (m) summed over them and the waiting time (s) the time
 * spent on legs slower than 1 m/s, reported on the main thread.
 */
public class LBSTraceClient {
    private final Handler handler = new Handler(Looper.getMainLooper());

    public LBSTraceClient(Context context) {
    }

    /**
     * This stub ignores coordinateType, while AMap's client first converts GPS or Baidu input into
     * its own coordinates.
     */
    public void queryProcessedTrace(final int lineID, List<TraceLocation> locations, int coordinateType, final TraceListener listener) {
        final List<LatLng> points = new ArrayList<LatLng>();
        double distance = 0;
        long waitMillis = 0;
        float[] d = new float[1];
        for (int i = 0; i < locations.size(); i++) {
            TraceLocation b = locations.get(i);
            points.add(new LatLng(b.getLatitude(), b.getLongitude()));
            if (i > 0) {
                TraceLocation a = locations.get(i - 1);
                Location.distanceBetween(a.getLatitude(), a.getLongitude(), b.getLatitude(), b.getLongitude(), d);
                distance += d[0];
                long dt = b.getTime() - a.getTime();
                if (dt > 0 && d[0] < dt / 1000f) {
                    waitMillis += dt;
                }
            }
        }
        final int meters = (int) Math.round(distance), seconds = (int) (waitMillis / 1000);
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onTraceProcessing(lineID, 0, points);
                listener.onFinished(lineID, points, meters, seconds);
            }
        });
    }
}
