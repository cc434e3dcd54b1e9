/*
 * Shows a decoded picture under a crop frame and cuts out the region the user picks. One Matrix
 * maps bitmap pixels to view coordinates. imageRect holds the mapped bitmap bounds and cropRect
 * the frame, both in view coordinates. reset refits the image and centers the frame whenever the
 * bitmap, mode, aspect, crop width or view size changes. Cropping inverts the matrix to take the
 * frame back into bitmap pixels.
 */
package com.qualatec.cloudcampus.view.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;

/**
 * 图片裁剪: FIXCROPAREA 时裁剪框固定在中间, 拖动/双指缩放图片; FIXIMAGE 时图片固定, 拖动裁剪框(拖角改变大小).
 * getCroppedImage 按裁剪框取出原图上对应的部分.
 */
public class CropImageView extends View {
    public enum CropShape { RECTANGLE, OVAL }

    public enum CropMode { FIXCROPAREA, FIXIMAGE }

    /**
     * Decoding halves by powers of two until the longest side fits: 5000 px needs sample 4, giving
     * 1250.
     */
    private static final int MAX_DECODE_SIZE = 2048;

    private Bitmap bitmap;
    private final Matrix matrix = new Matrix();
    private final RectF cropRect = new RectF();
    private final RectF imageRect = new RectF();
    private final Paint overlayPaint = new Paint();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final ScaleGestureDetector scaleDetector;
    private CropShape cropShape = CropShape.RECTANGLE;
    private CropMode cropMode = CropMode.FIXIMAGE;
    /**
     * aspectX of 0 or less means free aspect: the frame height is then chosen without a ratio.
     */
    private int aspectX;
    private int aspectY;
    /**
     * 0 or less means 80% of the view width in FIXCROPAREA.
     */
    private int cropAreaWidth;
    /**
     * Last pointer position, updated at the end of every touch event so each move applies only its
     * delta.
     */
    private float lastX, lastY;
    private boolean resizing;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        overlayPaint.setColor(0x99000000);
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                if (cropMode == CropMode.FIXCROPAREA) {
                    // Scales about the pinch focus; keepCropCovered then undoes any zoom-out that
                    // would leave part of the frame uncovered. FIXIMAGE ignores pinches.
                    matrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                    keepCropCovered();
                }
                return true;
            }
        });
    }

    /**
     * Throws when the image cannot be read.
     */
    public void setImageUri(Uri uri) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the size.
        options.inJustDecodeBounds = true;
        decode(uri, options);
        options.inSampleSize = 1;
        while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_DECODE_SIZE) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        // Each pass opens a new stream because the first pass has already read from its own.
        Bitmap decoded = decode(uri, options);
        if (decoded == null) {
            throw new IOException("cannot decode " + uri);
        }
        // Assigned only after a successful decode, so a failure keeps the previous image.
        bitmap = decoded;
        reset();
    }

    private Bitmap decode(Uri uri, BitmapFactory.Options options) throws IOException {
        InputStream in = getContext().getContentResolver().openInputStream(uri);
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
    }

    public void setCropShape(CropShape cropShape) {
        this.cropShape = cropShape;
        invalidate();
    }

    public void setCropMode(CropMode cropMode) {
        this.cropMode = cropMode;
        reset();
    }

    public void setAspectRatio(int aspectX, int aspectY) {
        this.aspectX = aspectX;
        this.aspectY = aspectY;
        reset();
    }

    public void setCropAreaWidth(int width) {
        this.cropAreaWidth = width;
        reset();
    }

    public void rotateImage(int degrees) {
        if (bitmap != null) {
            Matrix rotation = new Matrix();
            rotation.postRotate(degrees);
            // A 90-degree turn swaps width and height; reset refits the result and recenters the
            // frame.
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), rotation, true);
            reset();
        }
    }

    /**
     * The part of the image under the crop area, scaled down to fit maxWidth x maxHeight.
     */
    public Bitmap getCroppedImage(int maxWidth, int maxHeight) {
        Bitmap cropped = getCropedImageFrom();
        // Capped at 1 so the crop is never enlarged: an 800x600 crop with a 400x400 limit gets 0.5
        // and becomes 400x300.
        float scale = Math.min(1f, Math.min((float) maxWidth / cropped.getWidth(), (float) maxHeight / cropped.getHeight()));
        if (scale >= 1f) {
            return cropped;
        }
        // Each side stays at least 1 pixel.
        return Bitmap.createScaledBitmap(cropped, Math.max(1, (int) (cropped.getWidth() * scale)),
                Math.max(1, (int) (cropped.getHeight() * scale)), true);
    }

    /**
     * The part of the image under the crop area, at the image's own resolution.
     */
    public Bitmap getCropedImageFrom() {
        Matrix inverse = new Matrix();
        // Needs a bitmap, or the bitmap calls below throw NullPointerException.
        matrix.invert(inverse);
        RectF source = new RectF(cropRect);
        inverse.mapRect(source);
        // Rounded and clamped to the bitmap: source (-0.4, 10.6, 300.2, 200) gives left 0, top 11,
        // right 300, bottom 200.
        int left = Math.max(0, Math.round(source.left));
        int top = Math.max(0, Math.round(source.top));
        int right = Math.min(bitmap.getWidth(), Math.round(source.right));
        int bottom = Math.min(bitmap.getHeight(), Math.round(source.bottom));
        return Bitmap.createBitmap(bitmap, left, top, Math.max(1, right - left), Math.max(1, bottom - top));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // View sizes are known only from here, so earlier calls to reset only invalidate.
        reset();
    }

    /**
     * Fits the image into the view and places the crop area in the middle.
     */
    private void reset() {
        int width = getWidth(), height = getHeight();
        if (bitmap == null || width == 0 || height == 0) {
            invalidate();
            return;
        }
        // Fits the whole image and centers it: 1000x500 in a 500x500 view scales by 0.5 to
        // 500x250, shifted down 125.
        float fit = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
        matrix.setScale(fit, fit);
        matrix.postTranslate((width - bitmap.getWidth() * fit) / 2, (height - bitmap.getHeight() * fit) / 2);
        mapImageRect();
        float cropWidth, cropHeight;
        if (cropMode == CropMode.FIXCROPAREA) {
            // Frame width is cropAreaWidth or 80% of the view width, never wider than the view. A
            // 4:3 ratio with width 400 gives height 300.
            cropWidth = Math.min(cropAreaWidth > 0 ? cropAreaWidth : width * 0.8f, width);
            cropHeight = aspectX > 0 ? cropWidth * aspectY / aspectX : cropWidth;
        } else {
            // The frame starts at 80% of the shown image width. If the ratio makes it taller than
            // the image, both sides shrink to the image height: a 500x250 image with 1:1 gives
            // 400x400, then 250x250.
            cropWidth = imageRect.width() * 0.8f;
            cropHeight = aspectX > 0 ? cropWidth * aspectY / aspectX : imageRect.height() * 0.8f;
            if (cropHeight > imageRect.height()) {
                cropWidth = cropWidth * imageRect.height() / cropHeight;
                cropHeight = imageRect.height();
            }
        }
        // The frame is centered in the view. In FIXIMAGE the image is centered too, so the frame
        // starts inside it.
        cropRect.set((width - cropWidth) / 2, (height - cropHeight) / 2, (width + cropWidth) / 2, (height + cropHeight) / 2);
        if (cropMode == CropMode.FIXCROPAREA) {
            // The fixed frame may be larger than the fitted image, so the image is zoomed to cover
            // it.
            keepCropCovered();
        }
        invalidate();
    }

    private void mapImageRect() {
        imageRect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
        matrix.mapRect(imageRect);
    }

    /**
     * Scales and moves the image so that it covers the whole crop area.
     */
    private void keepCropCovered() {
        mapImageRect();
        // Takes the larger axis ratio so both axes are covered: a 400x300 frame over a 500x250
        // image needs max(0.8, 1.2) = 1.2, applied about the frame center.
        float scale = Math.max(cropRect.width() / imageRect.width(), cropRect.height() / imageRect.height());
        if (scale > 1f) {
            matrix.postScale(scale, scale, cropRect.centerX(), cropRect.centerY());
            mapImageRect();
        }
        // Once the image is at least as large as the frame, at most one term per axis is nonzero.
        // For example, an image left edge at 110 with a frame left edge at 100 gives dx = 10, and
        // the image moves 10 left to close the gap.
        float dx = Math.max(0, imageRect.left - cropRect.left) + Math.min(0, imageRect.right - cropRect.right);
        float dy = Math.max(0, imageRect.top - cropRect.top) + Math.min(0, imageRect.bottom - cropRect.bottom);
        matrix.postTranslate(-dx, -dy);
        mapImageRect();
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            return false;
        }
        // The scale detector sees every event first; during a pinch, moves with several pointers
        // skip the drag below.
        scaleDetector.onTouchEvent(event);
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float corner = 24 * getResources().getDisplayMetrics().density;
                // A touch within 24 dp of the frame's bottom-right corner on both axes resizes;
                // any other touch moves. Resizing only applies in FIXIMAGE.
                resizing = Math.abs(x - cropRect.right) < corner && Math.abs(y - cropRect.bottom) < corner;
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() > 1) {
                    break;
                }
                float dx = x - lastX, dy = y - lastY;
                if (cropMode == CropMode.FIXCROPAREA) {
                    matrix.postTranslate(dx, dy);
                    keepCropCovered();
                } else if (resizing) {
                    float minSize = 48 * getResources().getDisplayMetrics().density;
                    // The right edge stays at least minSize from the left edge and not past the
                    // image. With a ratio, the bottom follows the new width and vertical movement
                    // is ignored.
                    cropRect.right = Math.max(cropRect.left + minSize, Math.min(imageRect.right, cropRect.right + dx));
                    cropRect.bottom = aspectX > 0 ? cropRect.top + cropRect.width() * aspectY / aspectX
                            : Math.max(cropRect.top + minSize, Math.min(imageRect.bottom, cropRect.bottom + dy));
                } else {
                    // The move is clamped so the frame stays inside the image: with 10 px to the
                    // image's left edge, dx of -30 becomes -10.
                    dx = Math.max(imageRect.left - cropRect.left, Math.min(imageRect.right - cropRect.right, dx));
                    dy = Math.max(imageRect.top - cropRect.top, Math.min(imageRect.bottom - cropRect.bottom, dy));
                    cropRect.offset(dx, dy);
                }
                invalidate();
                break;
        }
        // When the first pointer lifts, the finger still down (index 1) is tracked, so the next
        // move does not jump.
        int index = event.getActionMasked() == MotionEvent.ACTION_POINTER_UP && event.getActionIndex() == 0 ? 1 : 0;
        lastX = event.getX(index);
        lastY = event.getY(index);
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null) {
            return;
        }
        // The image is drawn first, and the overlay then dims it.
        canvas.drawBitmap(bitmap, matrix, null);
        Path outside = new Path();
        // EVEN_ODD leaves the frame area unfilled, because it is inside both shapes, so only the
        // outside is dimmed.
        outside.setFillType(Path.FillType.EVEN_ODD);
        outside.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        if (cropShape == CropShape.OVAL) {
            outside.addOval(cropRect, Path.Direction.CW);
            canvas.drawPath(outside, overlayPaint);
            canvas.drawOval(cropRect, borderPaint);
        } else {
            outside.addRect(cropRect, Path.Direction.CW);
            canvas.drawPath(outside, overlayPaint);
            canvas.drawRect(cropRect, borderPaint);
        }
    }
}
