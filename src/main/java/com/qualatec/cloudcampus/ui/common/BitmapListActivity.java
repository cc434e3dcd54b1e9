/*
 * Keeps an ordered list of local photo paths for a screen and saves it across instance-state
 * restores. The list is extended by results from request code 203 and replaced by results from the
 * preview started by preview() under request code 4. Every change is passed to onPhotosChanged,
 * which subclasses override and which does nothing here.
 */
package com.qualatec.cloudcampus.ui.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.qualatec.cloudcampus.R;
import com.qualatec.cloudcampus.ui.base.TitleBarActivity;
import com.qualatec.cloudcampus.ui.common.photo.PhotoPreviewWithDeleteActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Bitmap列表
 */
public abstract class BitmapListActivity extends TitleBarActivity {

    /**
     * Bundle key for the path list; onCreate reads it back from the same key that
     * onSaveInstanceState writes.
     */
    private static final String KEY_BITMAPS = "bitmaps";

    private ArrayList<String> photoPaths2;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A saved list is restored only when the bundle has one; otherwise the empty list below is
        // used, so addPhoto and appendPhotos never see a null list.
        if (null != savedInstanceState) {
            ArrayList<String> savedBitmaps = savedInstanceState.getStringArrayList(KEY_BITMAPS);
            if (null != savedBitmaps) {
                photoPaths2 = savedBitmaps;
            }
        }

        if (null == photoPaths2) {
            photoPaths2 = new ArrayList<String>();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putStringArrayList(KEY_BITMAPS, photoPaths2);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // Result code 1 carries one camera photo path, while RESULT_OK carries a list of
            // picked paths that is appended after the existing ones.
            case 203: // 拍照或选择图片
                if (resultCode == 1) {
                    addPhoto(data.getStringExtra("selected_camera_pic_path"));
                } else if (resultCode == Activity.RESULT_OK) {
                    appendPhotos(data.getStringArrayListExtra("selected_pic"));
                }
                break;
            // Request code 4 is the one preview() uses; the returned list replaces the stored list
            // entirely, so photos deleted in the preview disappear here too.
            case 4:
                if (resultCode == Activity.RESULT_OK) {
                    ArrayList<String> fileList = data.getStringArrayListExtra("orign_files");

                    if (fileList != null) {
                        photoPaths2 = fileList;
                        onPhotosChanged(photoPaths2);

                    }
                }
                break;

        }
    }

    /**
     * 获取图片地址
     * @return 图片地址列表
     */
    public List<String> getPhotoPaths() {
        return photoPaths2;
    }

    /**
     * 设置图片地址
     */
    public void setPhotoPaths(ArrayList<String> files) {
        // Only swaps the reference; onPhotosChanged is not called, so nothing is redrawn.
        this.photoPaths2 = files;
    }

    /**
     * 是否已选择照片
     */
    protected boolean hasPhotos(){
        // A null list and an empty list both count as having no photos.
        return photoPaths2 != null && photoPaths2.size()!=0;
    }

    private void addPhoto(String photoPath) {
        if (photoPath != null) {
            photoPaths2.add(photoPath);
            onPhotosChanged(photoPaths2);
        }
    }

    private void appendPhotos(ArrayList<String> selectedPhotos) {
        photoPaths2.addAll(selectedPhotos);
        onPhotosChanged(photoPaths2);
    }

    /**
     * Receives the stored list object itself, not a copy, so changes made to it here also change
     * what getPhotoPaths returns.
     */
    public void onPhotosChanged(ArrayList<String> selectedPhotos){

    }

    /**
     * 预览图片
     */
    public void preview(View view) {
        Intent intent = new Intent(BitmapListActivity.this,
                PhotoPreviewWithDeleteActivity.class);
        // The tapped view must carry a numeric string under R.id.photo_index; parseInt throws
        // NumberFormatException otherwise.
        intent.putExtra("file_index",
                Integer.parseInt(view.getTag(R.id.photo_index).toString()));
        intent.putExtra("orign_files", photoPaths2);
        startActivityForResult(intent, 4);
    }
}
