/*
 * Image view that applies pinch zoom and one-finger panning through its own matrix when the scale
 * type is MATRIX. reset fits the whole image to the view and records that scale as baseScale, the
 * zoom floor, with four times that as the cap. After every zoom, pan or reset, settle recenters or
 * pins the image and recomputes the edge flags. This keeps the matrix and the flags in step.
 */
package com.qualatec.cloudcampus.view.image;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 可双指缩放、拖动的图片 (ScaleType.MATRIX 时). atLeftEdge/atRightEdge 告诉外层ViewPager
 * 图片是否已拖到边, 未放大时isPagerScrollable为true.
 */
public class ScalableImageView extends ImageView {
    private static final float MAX_ZOOM = 4f;

    public interface ScaleListener {
        void onScaleChanged(float zoom);
    }

    public boolean atLeftEdge = true;
    public boolean atRightEdge = true;
    private Matrix matrix;
    /**
     * The scale at which the whole image fits the view; zoom is reported relative to it.
     */
    private float baseScale = 1f;
    private float lastX, lastY;
    private ScaleListener scaleListener;
    private final ScaleGestureDetector scaleDetector;

    public ScalableImageView(Context context) {
        this(context, null);
    }

    public ScalableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        matrix = new Matrix();
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Clamps the new scale to baseScale..4×baseScale, then scales by its ratio to the
                // current scale; e.g. base 0.5, current 1.0 and gesture factor 3 gives target 2.0
                // and factor 2.
                float target = Math.max(baseScale, Math.min(baseScale * MAX_ZOOM, currentScale() * detector.getScaleFactor()));
                float factor = target / currentScale();
                matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                settle();
                if (scaleListener != null) {
                    scaleListener.onScaleChanged(target / baseScale);
                }
                return true;
            }
        });
    }

    public void setscaleListener(ScaleListener scaleListener) {
        this.scaleListener = scaleListener;
    }

    public boolean isPagerScrollable() {
        // The 1% slack absorbs float error after zooming back to fit.
        return currentScale() <= baseScale * 1.01f;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        reset();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        reset();
    }

    /**
     * Centers the whole image in the view.
     */
    public void reset() {
        Drawable drawable = getDrawable();
        // matrix is still null while ImageView's constructor sets the first drawable.
        if (matrix == null || drawable == null || getWidth() == 0 || drawable.getIntrinsicWidth() <= 0) {
            return;
        }
        // Fits both axes: a 2000×1000 image in a 1080×1920 view gives min(0.54, 1.92) = 0.54.
        baseScale = Math.min((float) getWidth() / drawable.getIntrinsicWidth(), (float) getHeight() / drawable.getIntrinsicHeight());
        matrix.setScale(baseScale, baseScale);
        settle();
    }

    private float currentScale() {
        float[] values = new float[9];
        matrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    /**
     * Centers the image along an axis where it is smaller than the view, otherwise keeps the view
     * covered, then updates the edge flags.
     */
    private void settle() {
        Drawable drawable = getDrawable();
        RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        matrix.mapRect(rect);
        // When the image is larger, it moves by whatever keeps the view covered; e.g. width 1080
        // with the image spanning 50..2210 gives max(-50, -1130) = -50, which puts its left edge
        // at 0.
        float dx = rect.width() <= getWidth() ? (getWidth() - rect.width()) / 2 - rect.left
                : Math.max(Math.min(0, -rect.left), getWidth() - rect.right);
        float dy = rect.height() <= getHeight() ? (getHeight() - rect.height()) / 2 - rect.top
                : Math.max(Math.min(0, -rect.top), getHeight() - rect.bottom);
        matrix.postTranslate(dx, dy);
        rect.offset(dx, dy);
        // The one-pixel slack absorbs float rounding.
        atLeftEdge = rect.left >= -1;
        atRightEdge = rect.right <= getWidth() + 1;
        setImageMatrix(matrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getScaleType() != ScaleType.MATRIX || getDrawable() == null) {
            return super.onTouchEvent(event);
        }
        // The scale detector sees every event first, so pinching works while the single-finger
        // handling below still runs.
        scaleDetector.onTouchEvent(event);
        if (event.getPointerCount() == 1) {
            // One finger taps and long-presses as on any image view; a second one cancels both.
            super.onTouchEvent(event);
        } else {
            cancelLongPress();
            setPressed(false);
        }
        // Pans by the first pointer's movement since the last event.
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE && event.getPointerCount() == 1) {
            matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
            settle();
        }
        // When the first of two fingers lifts, the remaining finger is pointer 1; recording its
        // position keeps the next move from jumping.
        int index = event.getActionMasked() == MotionEvent.ACTION_POINTER_UP && event.getActionIndex() == 0 ? 1 : 0;
        lastX = event.getX(index);
        lastY = event.getY(index);
        // Consumes every event in matrix mode, so the later move and up events keep arriving.
        return true;
    }
}
