package com.amap.api.trace;

import com.amap.api.maps.model.LatLng;

import java.util.List;

/** Stand-in for AMap's road-matching callbacks. */
public interface TraceListener {
    void onRequestFailed(int lineID, String errorInfo);

    void onTraceProcessing(int lineID, int index, List<LatLng> segment);

    void onFinished(int lineID, List<LatLng> linepoints, int distance, int waitingtime);
}
