/*
 * Covers the view in translucent black except for the full-width band between holeTop and
 * holeBottom.
 */
package com.qualatec.cloudcampus.view.cropper;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 半透明遮罩, 只在setHole给出的一条横带(上下边的y坐标)处透明
 */
public class ClipHoleView extends View {
    private final Paint paint = new Paint();
    private int holeTop;
    private int holeBottom;

    public ClipHoleView(Context context) {
        this(context, null);
    }

    public ClipHoleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xB3000000);
    }

    public void setHole(int top, int bottom) {
        holeTop = top;
        // No redraw is requested; the new band shows on the next draw.
        holeBottom = bottom;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawRect(0, 0, getWidth(), holeTop, paint);
        canvas.drawRect(0, holeBottom, getWidth(), getHeight(), paint);
    }
}
