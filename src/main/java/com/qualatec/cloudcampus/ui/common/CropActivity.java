/*
 * Shows an image in a CropImageView set up from a CropOptions object, lets the user rotate and
 * crop it, and returns the path of the saved JPEG. Callers go through startForResult, which stores
 * the options under the key that onInitData reads. onInitData then chooses the crop shape, ratio
 * and mode. Complete crops once into croppedBitmap, writes it to a new file on a background thread
 * and finishes with RESULT_OK from the UI thread. Cancel, a load error or a crop error finishes
 * with RESULT_CANCELED, and onDestroy recycles the kept bitmap.
 */
package com.qualatec.cloudcampus.ui.common;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import butterknife.Bind;
import butterknife.OnClick;

import com.qualatec.cloudcampus.AppConstants;
import com.qualatec.cloudcampus.R;
import com.qualatec.cloudcampus.ui.base.BaseActivity;
import com.qualatec.cloudcampus.util.DensityUtil;
import com.qualatec.cloudcampus.util.ImageUtils;
import com.qualatec.cloudcampus.view.cropper.CropImageView;
import com.qualatec.base.util.FileUtils;
import com.qualatec.common.util.ToastUtil;
import logging.core.Logger;

import java.io.File;
import java.io.Serializable;

/**
 * 图片剪裁页面，可设置剪裁区域形状、是否固定剪裁区域或固定图片大小
 */
public class CropActivity extends BaseActivity {

    public static final String EXTRA_CROPPED_IMAGE_PATH = "cropped_image_path";

    private static final String TAG = CropActivity.class.getSimpleName();

    private CropOptions cropOptions;

    @Bind(R.id.CropImageView)
    CropImageView cropImageView;

    private Bitmap croppedBitmap;

    /**
     * Bounds passed to getCroppedImage, used only in fixed-image mode.
     */
    private static final int MAX_WIDTH = 480;
    private static final int MAX_HEIGHT = 800;

    @Override
    public void onInitData(Bundle savedInstanceState) {
        Logger.log("onInitData");
        cropOptions = (CropOptions) getIntent().getSerializableExtra("crop_options");
        try {
            cropImageView.setImageUri(Uri.fromFile(new File(cropOptions.imagePath)));
        } catch (Throwable e) {
            ToastUtil.show("读取图片失败，请重新选择");
            finishCancelled();
        }

        // fixedArea takes precedence over fixedImage. With fixedArea, rectangle gives a 3:1 area
        // at screen width and otherwise a 1:1 oval 200 dp wide. fixedImage alone gives a
        // rectangular FIXIMAGE crop, and with neither flag the view keeps its own settings.
        if (cropOptions.fixedArea) {
            if (cropOptions.rectangle) {
                cropImageView.setCropShape(CropImageView.CropShape.RECTANGLE);
                cropImageView.setBackgroundColor(getResources().getColor(R.color.crop_overlay_black));
                cropImageView.setAspectRatio(3, 1);
                cropImageView.setCropAreaWidth(DensityUtil.getScreenWidth());
                cropImageView.setCropMode(CropImageView.CropMode.FIXCROPAREA);
            } else {
                cropImageView.setCropAreaWidth(DensityUtil.dpToPx(200.0F));
                cropImageView.setAspectRatio(1, 1);
                cropImageView.setCropShape(CropImageView.CropShape.OVAL);
                cropImageView.setCropMode(CropImageView.CropMode.FIXCROPAREA);
            }
        } else {
            if (cropOptions.fixedImage) {//固定图片
                cropImageView.setCropMode(CropImageView.CropMode.FIXIMAGE);
                cropImageView.setCropShape(CropImageView.CropShape.RECTANGLE);
                cropImageView.setBackgroundColor(getResources().getColor(R.color.crop_overlay_black));
            }
        }


    }

    @Override
    public void onInitView() {

    }

    @OnClick(R.id.btn_rotate)
    public void rotate(View v) {
        // Each tap turns the image another 90 degrees.
        cropImageView.rotateImage(90);
    }

    @OnClick(R.id.btn_complete)
    public void crop(View v) {
        // The crop is kept, so a second tap on complete saves the same bitmap without cropping
        // again.
        if (croppedBitmap == null) {
            try {
                // Only fixed-image mode bounds the result to MAX_WIDTH by MAX_HEIGHT; the other
                // modes take the crop area as the view returns it.
                if (cropOptions.fixedImage) {
                    croppedBitmap = cropImageView.getCroppedImage(MAX_WIDTH, MAX_HEIGHT);
                } else {
                    croppedBitmap = cropImageView.getCropedImageFrom();
                }
            } catch (Throwable e) {
                ToastUtil.show("图片剪裁失败，请重新选择");
                finishCancelled();
                return;
            }
        }

        showProgressDialog("正在剪裁图片……");
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Encoding and writing happen off the UI thread while the progress dialog is
                // shown; the value 300 is passed to saveBitmap as is.
                final String croppedPath = ImageUtils.saveBitmap(croppedBitmap, FileUtils.generateImagePath(),
                        Bitmap.CompressFormat.JPEG, 300);
                // The source is deleted only when the text before its last slash equals
                // captureDirPath; for "dir/a.jpg" the compared text is "dir". Images taken from
                // elsewhere are left in place.
                if (cropOptions.imagePath.substring(0, cropOptions.imagePath.lastIndexOf("/")).equals(AppConstants.captureDirPath)) {
                    FileUtils.deleteFile(cropOptions.imagePath);
                }
                // Dismissing the dialog and finishing with the result must happen on the UI
                // thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog();
                        Intent intent = new Intent();
                        intent.putExtra(EXTRA_CROPPED_IMAGE_PATH, croppedPath);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                });
            }
        }).start();
    }

    @OnClick(R.id.btn_cancel)
    public void cancel(View v) {
        finishCancelled();
    }

    private void finishCancelled() {
        setResult(RESULT_CANCELED, new Intent());
        finish();
    }

    @Override
    public int getContentView() {
        return R.layout.activity_crop;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The bitmap is null when no crop was made, and the isRecycled check avoids recycling it
        // twice.
        if (croppedBitmap != null && !croppedBitmap.isRecycled()) {
            croppedBitmap.recycle();
        }
    }


    /**
     * The options travel under "crop_options", the key that onInitData reads back.
     */
    public static void startForResult(Activity activity, int requestCode, CropOptions cropOptions) {
        Intent intent = new Intent(activity, CropActivity.class);
        intent.putExtra("crop_options", cropOptions);
        activity.startActivityForResult(intent, requestCode);
    }

    public static class CropOptions implements Serializable {
        /**
         * Defaults leave every flag false, so the view keeps its own crop settings; the image path
         * must be set before starting.
         */
        public boolean rectangle = false;
        public boolean fixedArea = false;
        public boolean fixedImage = false;
        public String imagePath = "";

        public CropOptions() {
        }

        /**
         * @param rectangle   图片剪裁区域是否是矩形
         * @param fixedArea   剪裁区域比例不变
         * @param fixedImage  图片大小不变
         */
        public CropOptions(boolean rectangle, boolean fixedArea, boolean fixedImage) {
            this.rectangle = rectangle;
            this.fixedArea = fixedArea;
            this.fixedImage = fixedImage;
        }
    }

}
