/*
 * Image grid variant whose single image is the size of one three-column cell, so one image looks
 * the same size as each image in a grid.
 */
package com.qualatec.cloudcampus.view.image;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.qualatec.cloudcampus.util.DensityUtil;

public class ImageSameSizeGridView extends ImageGridViewLinearLayout {

	public ImageSameSizeGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ImageSameSizeGridView(Context context) {
		super(context);
	}
	
	@Override
	public void updateSingleImageLayout() {
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		singleImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		singleImageView.setLayoutParams(lp);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec,int heightMeasureSpec) {
		int measureWidth = MeasureSpec.getSize(widthMeasureSpec);
		// Unlike the base class, this sizes a single image too, as a square of (width - 4 dp) / 3:
		// 97 px for a 300 px width with 4 dp = 8 px. That replaces the layout set by
		// updateSingleImageLayout.
		int imageSize = imageUrls.size();
		if(measureWidth > 0 && imageSize > 0){
			measuredWidth = measureWidth;
			updateGridHeight(imageSize,measureWidth);
			singleImageView.setLayoutParams(new LinearLayout.LayoutParams((measuredWidth - DensityUtil.dpToPx(4)) / 3,(measuredWidth - DensityUtil.dpToPx(4)) / 3));
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

}
