/*
 * Builds a horizontal row of square thumbnails, one per URL, each loaded through ImageLoaderUtils.
 */
package com.qualatec.cloudcampus.module.homeworkCheck.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.qualatec.cloudcampus.image.ImageLoaderUtils;
import com.qualatec.cloudcampus.util.DensityUtil;

import java.util.ArrayList;

/**
 * 一行作业图片缩略图
 */
public class GridImageView extends LinearLayout {

    public GridImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setImagesURL(ArrayList<String> urls) {
        // Old thumbnails are removed first, so each call replaces the whole row; a null list
        // leaves the row empty.
        removeAllViews();
        if (urls == null) {
            return;
        }
        // Each thumbnail is 80dp square and cropped to fill, with 5dp of space to its right.
        int size = DensityUtil.dp2px(80);
        for (String url : urls) {
            ImageView imageView = new ImageView(getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            LayoutParams params = new LayoutParams(size, size);
            params.rightMargin = DensityUtil.dp2px(5);
            addView(imageView, params);
            ImageLoaderUtils.displayDefaultImage(url, imageView);
        }
    }
}
