/*
 * Image grid variant whose single image is a square as wide as the view, and whose two- or
 * four-image grids use two full-width columns without the spacer.
 */
package com.qualatec.cloudcampus.view.image;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.qualatec.cloudcampus.R;
import com.qualatec.cloudcampus.image.ImageLoaderUtils;
import com.qualatec.cloudcampus.util.DensityUtil;
import com.qualatec.cloudcampus.view.adapter.BaseListAdapter2;
import com.qualatec.cloudcampus.view.adapter.ViewHolder;

import java.util.ArrayList;

/**
 * 图片显示，强制gridview正方形
 *
 */
public class ImageSquareGridView extends ImageGridViewLinearLayout{

	public ImageSquareGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ImageSquareGridView(Context context) {
		super(context);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec,int heightMeasureSpec) {
		int measureWidth = MeasureSpec.getSize(widthMeasureSpec);
		int measureMode = MeasureSpec.getMode(widthMeasureSpec);
		
		int imageSize = imageUrls.size();
		// A single image becomes a square as wide as the measured width; this runs on every
		// measure and replaces the match-parent layout from updateSingleImageLayout.
		if(measureWidth > 0 && measureMode != MeasureSpec.UNSPECIFIED && imageSize > 0){
			measuredWidth = measureWidth;
			updateGridHeight(imageSize, measureWidth);
			singleImageView.setLayoutParams(new LinearLayout.LayoutParams(measuredWidth,measuredWidth));
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	
	/**
	 * Two or four images fill two full-width columns, so their rows are half the width high: the
	 * three-column rule is given one and a half widths.
	 */
	@Override
	protected void updateGridHeight(int imageSize, int measureWidth) {
		// Example: width 300 with 4 images passes 450, giving 2 rows at 450 * 2 / 3 = 300 plus 4
		// dp, that is two 150 px rows; 2 images give one row of 450 / 3 = 150.
		super.updateGridHeight(imageSize, imageSize == 2 || imageSize == 4 ? measureWidth * 3 / 2 : measureWidth);
	}

	@Override
	public void updateSingleImageLayout() {
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		singleImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		singleImageView.setLayoutParams(lp);
	}
	
	@Override
	public void setupAdapter(ArrayList<String> imageUrls) {
		// 两张或者4张图片分两列，其他一律三列
		int numColumns = 3;
		if(imageUrls.size() == 2 || imageUrls.size() == 4){
			numColumns = 2;
			// setImageUrls shows the spacer before calling this method, so hiding it here lets the
			// two columns span the whole width.
			stub.setVisibility(View.GONE);
		}
		final int finalNum = numColumns;
		BaseListAdapter2<String> adapter = new BaseListAdapter2<String>(context,R.layout.item_base_thumb_image,imageUrls){
			@Override
			protected void convert(ViewHolder holder, String data) {
				ImageView imgThumb = (ImageView) holder.getConvertView();
				ViewGroup.LayoutParams params = imgThumb.getLayoutParams();
				// Cells divide the width minus 4 dp by the column count: for 300 px and 4 dp = 8
				// px, a cell is 146 px with two columns and 97 px with three.
				params.width = (measuredWidth - DensityUtil.dpToPx(4)) / finalNum;
				params.height = (measuredWidth - DensityUtil.dpToPx(4)) / finalNum;
				imgThumb.setLayoutParams(params);
				
				ImageLoaderUtils.displayThumbnail(data, params.width,params.height, imgThumb);
			}
		};
		gridView.setAdapter(adapter);
	}
}
