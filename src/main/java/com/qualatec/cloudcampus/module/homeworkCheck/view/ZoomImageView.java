/*
 * Displays a homework image that can be pinch-zoomed between 1x and 4x, dragged while zoomed, and
 * rotated. At zoom 1 it uses FIT_CENTER. The first pinch copies that fitted matrix into zoomMatrix
 * and switches to MATRIX, and later pinches and drags post their changes onto that copy. applyZoom
 * reports each zoom change to the listener and asks every InterceptLock ancestor to lock while
 * zoom is above 1 and to unlock otherwise. scaleX and scaleY hold the fitted image size and are
 * refreshed only at zoom 1, after layout or after a load, so they never include the pinch zoom.
 */
package com.qualatec.cloudcampus.module.homeworkCheck.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewParent;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * 可双指缩放、拖动、旋转的作业图片。scaleX/scaleY 为图片适配后显示的宽高（像素），批注位置按它换算。
 */
public class ZoomImageView extends ImageView implements ZoomGestures {
    private static final float MAX_ZOOM = 4f;

    public float scaleX;
    public float scaleY;

    private float zoom = 1f;
    /**
     * Kept across gestures; it becomes the displayed matrix only while zoom is above 1.
     */
    private final Matrix zoomMatrix = new Matrix();
    private MatrixChangeListener matrixChangedListener;
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector dragDetector;

    public ZoomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The factor is clamped so that zoom times factor stays between 1 and MAX_ZOOM. At
                // zoom 3, a pinch factor of 2 becomes 4/3, giving 4; at zoom 1.2, a factor of 0.5
                // becomes 1/1.2, giving 1.
                float factor = Math.max(1f / zoom, Math.min(detector.getScaleFactor(), MAX_ZOOM / zoom));
                if (zoom == 1f) {
                    // Starting from the fitted matrix makes the first zoom step grow from the
                    // image as it is currently shown, not from the raw bitmap.
                    zoomMatrix.set(ZoomImageView.super.getImageMatrix());
                }
                zoom *= factor;
                zoomMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                applyZoom();
                return true;
            }
        });
        dragDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                // At zoom 1 drags are consumed but move nothing.
                if (zoom > 1f) {
                    zoomMatrix.postTranslate(-dx, -dy);
                    setImageMatrix(zoomMatrix);
                }
                return true;
            }
        });
    }

    private void applyZoom() {
        // Dropping back to FIT_CENTER goes through the setScaleType override, which resets zoom to
        // exactly 1 and discards the pinch position.
        if (zoom <= 1f) {
            setScaleType(ScaleType.FIT_CENTER);
        } else {
            super.setScaleType(ScaleType.MATRIX);
            setImageMatrix(zoomMatrix);
        }
        lockParents(zoom > 1f);
        if (matrixChangedListener != null) {
            matrixChangedListener.onMatrixChanged(zoom);
        }
    }

    private void lockParents(boolean lock) {
        // Every ancestor is checked, not just the direct parent, because the lock holder may sit
        // several levels up.
        for (ViewParent p = getParent(); p != null; p = p.getParent()) {
            if (p instanceof InterceptLock) {
                if (lock) {
                    ((InterceptLock) p).lockIntercept();
                } else {
                    ((InterceptLock) p).unlockIntercept();
                }
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        dragDetector.onTouchEvent(event);
        // Always consuming the event lets the gesture detectors keep receiving the rest of the
        // touch stream after the down event.
        return true;
    }

    /**
     * 回到适配显示时缩放归 1
     */
    @Override
    public void setScaleType(ScaleType scaleType) {
        // MATRIX is the only type that keeps the zoom, so loading a new image, which sets
        // FIT_CENTER, also ends any zoom.
        if (scaleType != ScaleType.MATRIX) {
            zoom = 1f;
        }
        super.setScaleType(scaleType);
    }

    public void setMatrixChangedListener(MatrixChangeListener listener) {
        this.matrixChangedListener = listener;
    }

    /**
     * 返回副本，调用方改动它不会影响显示
     */
    @Override
    public Matrix getImageMatrix() {
        return new Matrix(super.getImageMatrix());
    }

    /**
     * 图片在本 view 中的显示区域
     */
    public RectF getImageBounds() {
        RectF bounds = new RectF();
        if (getDrawable() != null) {
            // The intrinsic size mapped through the live matrix gives the drawn rectangle; with no
            // drawable the rectangle stays empty, with zero size.
            bounds.set(0, 0, getDrawable().getIntrinsicWidth(), getDrawable().getIntrinsicHeight());
            super.getImageMatrix().mapRect(bounds);
        }
        return bounds;
    }

    private void updateImageSize() {
        RectF bounds = getImageBounds();
        scaleX = bounds.width();
        scaleY = bounds.height();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // While zoomed, the matrix includes the pinch, so the size is not recomputed and scaleX
        // and scaleY keep the fitted size.
        if (zoom == 1f) {
            updateImageSize();
        }
    }

    /**
     * 加载图片并按 angle 旋转后显示，完成后回调 listener
     */
    public void loadImage(String url, final int angle, final SimpleImageLoadingListener listener) {
        ImageLoader.getInstance().loadImage(url, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                Matrix rotation = new Matrix();
                rotation.setRotate(angle);
                // The bitmap itself is rotated, so the view shows it at rotation 0 with the new
                // width and height fitted in; a 90 degree turn of a 400x300 bitmap gives 300x400.
                Bitmap rotated = Bitmap.createBitmap(loadedImage, 0, 0, loadedImage.getWidth(), loadedImage.getHeight(), rotation, true);
                setScaleType(ScaleType.FIT_CENTER);
                setImageBitmap(rotated);
                updateImageSize();
                // The caller's listener receives the rotated bitmap and must not be null; only
                // completion is forwarded, so a failed load calls nothing.
                listener.onLoadingComplete(imageUri, ZoomImageView.this, rotated);
            }
        });
    }

    /**
     * 转动 angle 度；结束时复位 view 的角度，由调用方按累计角度重新加载图片
     */
    public void rotate(int angle, boolean anim, final Animator.AnimatorListener listener) {
        // A zero duration makes the turn immediate when anim is false; listener must not be null.
        animate().rotationBy(angle).setDuration(anim ? 300 : 0).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                listener.onAnimationStart(animation);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The view angle is reset when the animation ends, so that only the reloaded
                // bitmap carries the rotation.
                setRotation(0);
                listener.onAnimationEnd(animation);
            }
        });
    }
}
