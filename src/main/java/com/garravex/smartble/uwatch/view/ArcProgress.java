/*
 * Draws everything in onDraw from three fields: a grey track, a coloured arc whose sweep follows
 * progress, and three texts sized from the radius. Each setter stores its value and calls
 * invalidate, and sizes are recomputed from the current width and height on every draw.
 */
package com.garravex.smartble.uwatch.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.garravex.smartble.uwatch.R;

/**
 * A 270 degree arc open at the bottom, filled to the progress (a percentage; the arc stops at
 * 100, the number does not), with the number in the middle, the target text under it and the
 * bottom text in the opening.
 */
public class ArcProgress extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private int progress;
    private String bottomText = "", targetText = "";

    public ArcProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    public void setBottomText(String bottomText) {
        this.bottomText = bottomText;
        invalidate();
    }

    public void setTargetText(String targetText) {
        this.targetText = targetText;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // r is half the shorter side and the stroke a twelfth of r: a 240 by 300 view gives r =
        // 120, stroke = 10 and centre (120, 150).
        float r = Math.min(getWidth(), getHeight()) / 2f, stroke = r / 12, cx = getWidth() / 2f, cy = getHeight() / 2f;
        // Inset by one stroke so the stroke, drawn centred on the oval's edge, stays inside the
        // view.
        rect.set(cx - r + stroke, cy - r + stroke, cx + r - stroke, cy + r - stroke);
        int color = getContext().getColor(R.color.color_home_progress);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(Color.LTGRAY);
        // Angles run clockwise from 3 o'clock, so starting at 135 and sweeping 270 ends at 45,
        // leaving the bottom quarter open.
        canvas.drawArc(rect, 135, 270, false, paint);
        paint.setColor(color);
        // Progress 50 sweeps 135 degrees; 150 is held to 270 and -5 to 0.
        canvas.drawArc(rect, 135, 270 * Math.max(0, Math.min(progress, 100)) / 100f, false, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(r / 2);
        canvas.drawText(progress + "%", cx, cy + r / 8, paint);
        paint.setColor(Color.GRAY);
        paint.setTextSize(r / 7);
        canvas.drawText(targetText, cx, cy + r * 0.4f, paint);
        canvas.drawText(bottomText, cx, cy + r * 0.85f, paint);
    }
}
