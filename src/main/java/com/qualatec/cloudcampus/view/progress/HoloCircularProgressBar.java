/*
 * Draws a circular progress ring: a light gray full circle with an arc in the primary color on
 * top, both stroked 8 dp wide. setProgress clamps the value to 0..1 and invalidates the view, and
 * onDraw sweeps the arc clockwise from the top by that fraction of a full turn, centering the ring
 * on the view's shorter side.
 */
package com.qualatec.cloudcampus.view.progress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.qualatec.cloudcampus.R;

/**
 * 圆环进度条, 进度为0到1之间的小数
 */
public class HoloCircularProgressBar extends View {
    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF ring = new RectF();
    private float progress;

    public HoloCircularProgressBar(Context context) {
        this(context, null);
    }

    public HoloCircularProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float stroke = 8 * getResources().getDisplayMetrics().density;
        backgroundPaint.setStyle(Paint.Style.STROKE);
        backgroundPaint.setStrokeWidth(stroke);
        backgroundPaint.setColor(Color.LTGRAY);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(stroke);
        progressPaint.setColor(getResources().getColor(R.color.primary));
    }

    public void setProgress(float progress) {
        // Out-of-range input is clamped: 1.4 becomes 1, a full ring, and -0.2 becomes 0.
        this.progress = Math.max(0f, Math.min(1f, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Insets by half the stroke so the stroke stays inside the view. At density 1 (stroke 8)
        // in a 200 by 100 view, size is 100, the ring spans 4..96 on both axes, and it is then
        // shifted 50 px right to center it horizontally.
        float inset = backgroundPaint.getStrokeWidth() / 2;
        float size = Math.min(getWidth(), getHeight());
        ring.set(inset, inset, size - inset, size - inset);
        ring.offset((getWidth() - size) / 2, (getHeight() - size) / 2);
        canvas.drawOval(ring, backgroundPaint);
        // -90 degrees is the top of the circle; a progress of 0.25 sweeps 90 degrees, ending at
        // the right side.
        canvas.drawArc(ring, -90, 360 * progress, false, progressPaint);
    }
}
