package com.amap.api.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.Polyline;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for AMap's map view: a plain View (no tiles) drawing its AMap's lines, markers and shown
 * info window, fitted with the camera's points and padding to its size.
 */
public class MapView extends View {
    private final AMap map = new AMap(this);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private double cx, cy, kx, scale;

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    public AMap getMap() {
        return map;
    }

    /**
     * These lifecycle calls do nothing here, while AMap's MapView needs onCreate before use and
     * the others for its rendering.
     */
    public void onCreate(Bundle savedInstanceState) {}
    public void onResume() {}
    public void onPause() {}
    public void onSaveInstanceState(Bundle outState) {}
    public void onDestroy() {}

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(0xFFEFEBE3);
        // Each draw fits every line, marker and camera point into view, so nothing ends up off
        // screen, unlike AMap, where the camera alone sets the visible area.
        List<LatLng> all = new ArrayList<LatLng>();
        for (Polyline line : map.polylines) {
            all.addAll(line.getPoints());
        }
        for (Marker marker : map.markers) {
            all.add(marker.getPosition());
        }
        int pad = 0;
        if (map.camera != null) {
            all.addAll(map.camera.points);
            pad = map.camera.padding;
        }
        if (all.isEmpty()) {
            return;
        }
        double minX = 180, maxX = -180, minY = 90, maxY = -90;
        for (LatLng p : all) {
            minX = Math.min(minX, p.longitude);
            maxX = Math.max(maxX, p.longitude);
            minY = Math.min(minY, p.latitude);
            maxY = Math.max(maxY, p.latitude);
        }
        cx = (minX + maxX) / 2;
        cy = (minY + maxY) / 2;
        // Longitude degrees shrink with latitude; keep ground distances true in both directions.
        kx = Math.cos(Math.toRadians(cy));
        scale = Math.min((getWidth() - 2 * pad) / Math.max((maxX - minX) * kx, 1e-6),
                (getHeight() - 2 * pad) / Math.max(maxY - minY, 1e-6));
        float[] xy = new float[2];
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(0xFF3F9FE0);
        for (Polyline line : map.polylines) {
            Path path = new Path();
            for (LatLng p : line.getPoints()) {
                project(p, xy);
                if (path.isEmpty()) {
                    path.moveTo(xy[0], xy[1]);
                } else {
                    path.lineTo(xy[0], xy[1]);
                }
            }
            paint.setStrokeWidth(line.width);
            paint.setShader(line.texture == null ? null : new BitmapShader(line.texture.getBitmap(getResources()),
                    Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
            canvas.drawPath(path, paint);
        }
        paint.setShader(null);
        for (Marker marker : map.markers) {
            project(marker.getPosition(), xy);
            Bitmap icon = marker.icon.getBitmap(getResources());
            canvas.drawBitmap(icon, xy[0] - icon.getWidth() / 2f, xy[1] - icon.getHeight() / 2f, paint);
            View window = marker.getInfoWindow();
            if (window != null) {
                if (window.getLayoutParams() == null) {
                    window.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                }
                window.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
                window.layout(0, 0, window.getMeasuredWidth(), window.getMeasuredHeight());
                canvas.save();
                canvas.translate(xy[0] - window.getWidth() / 2f, xy[1] - icon.getHeight() / 2f - window.getHeight());
                window.draw(canvas);
                canvas.restore();
            }
        }
    }

    private void project(LatLng p, float[] xy) {
        xy[0] = (float) (getWidth() / 2.0 + (p.longitude - cx) * kx * scale);
        xy[1] = (float) (getHeight() / 2.0 - (p.latitude - cy) * scale);
    }
}
