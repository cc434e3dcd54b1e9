/*
 * Horizontal layout that shows image thumbnails. One image appears as a single ImageView. Two or
 * four images go into a two-column grid beside a spacer that takes a third of the width, and any
 * other count goes into a three-column grid. setImageUrls picks the mode, fills the grid adapter
 * or loads the single image, and attaches click handlers that open PhotoPreviewPagerActivity at
 * the tapped position; onMeasure then sizes the grid height from the available width. An up event
 * on the single image that comes more than 500 ms after the down is intercepted, so the image
 * never receives it.
 */
package com.qualatec.cloudcampus.view.image;

import logging.core.Logger;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.qualatec.cloudcampus.R;
import com.qualatec.cloudcampus.image.ImageLoaderUtils;
import com.qualatec.cloudcampus.image.PauseOnScrollListener;
import com.qualatec.cloudcampus.ui.common.photo.PhotoPreviewPagerActivity;
import com.qualatec.cloudcampus.util.DensityUtil;
import com.qualatec.cloudcampus.view.adapter.BaseListAdapter2;
import com.qualatec.cloudcampus.view.adapter.ViewHolder;

import java.util.ArrayList;

public class ImageGridViewLinearLayout extends LinearLayout{
	
	private static String TAG = ImageGridViewLinearLayout.class.getSimpleName();
	
	public ImageGridViewLinearLayout(Context context) {
		super(context);
		this.context = context;
		initViews();
	}
	
	public ImageGridViewLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initViews();
	}
	
	/**
	 * Last width received by onMeasure while two or more images are shown; the adapter divides it
	 * into thumbnail sizes.
	 */
	protected int measuredWidth = 0;// 内部计算GridView高度需要宽度
	protected LineGridView gridView;// 图片列表
	/**
	 * Weight-1 spacer beside the weight-2 grid, so a two-column grid uses two thirds of the width.
	 */
	protected View stub; // WidthWeight 撑开图片宽度
	protected ImageView singleImageView;// 单一图片
	protected Context context;
	
	public GridView getImageGridView(){
		return gridView;
	}
	
	public View getStub() {
		return stub;
	}
	
	private void initViews() {
		setOrientation(HORIZONTAL);
		
		gridView = new LineGridView(context); 
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0,LayoutParams.WRAP_CONTENT, 2);
		gridView.setLayoutParams(lp);
		addView(gridView);
		gridView.setVisibility(View.GONE);
		
		stub = new View(context);
		LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(0,1, 1);
		stub.setLayoutParams(lp2);
		addView(stub);
		stub.setVisibility(View.GONE);
		
		// 单一图片
		singleImageView = new ImageView(context);
		// The layout is set through an overridable method, and subclasses replace it to size the
		// single image differently.
		updateSingleImageLayout();
		addView(singleImageView);
	}
	
	/**
	 * 更新单一图片布局
	 */
	public void updateSingleImageLayout(){
		// Gives a fixed 180 dp square with center crop; the width and height overwrite the values
		// passed to the constructor.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0,LayoutParams.WRAP_CONTENT, -2);
		lp.width = DensityUtil.dpToPx(180);
		lp.height = DensityUtil.dpToPx(180);
		singleImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		singleImageView.setLayoutParams(lp);
	}

	/**
	 * 大图对象
	 */
	private ArrayList<String> originalImageUrls;
	public void setOriginalImageUrls(ArrayList<String> originalImageUrls){
		this.originalImageUrls = originalImageUrls;
	}

	/**
	 * 小图
	 */
	protected ArrayList<String> imageUrls;


	/**
	 * 设置小图地址并更新显示
	 */
	public void setImageUrls(ArrayList<String> imageUrls){
		// Empty or null input only hides the grid; the previous list, the single image and the
		// spacer state stay as they were.
		if(imageUrls == null || imageUrls.size() == 0){
			gridView.setVisibility(View.GONE);
			return;
		}
		this.imageUrls = imageUrls;
		gridView.setVisibility(View.VISIBLE);
		gridView.setPadding(DensityUtil.dpToPx(-1), DensityUtil.dpToPx(-1), 0, 0);
		gridView.setGravity(Gravity.CENTER);
		gridView.setHorizontalSpacing(DensityUtil.dpToPx(4));
		gridView.setVerticalSpacing(DensityUtil.dpToPx(4));
		gridView.setCacheColorHint(getResources().getColor(android.R.color.transparent));
		gridView.setSelector(android.R.color.transparent);
		
		gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
		gridView.setVerticalScrollBarEnabled(false);
		
		// Examples: 1 image shows only the single view; 2 or 4 give two columns plus the spacer;
		// 3, 5, 6 or more give three columns across the full width.
		if(imageUrls.size() == 1){
			singleImageView.setVisibility(View.VISIBLE);
			gridView.setVisibility(View.GONE);
			stub.setVisibility(View.GONE);
		}else if(imageUrls.size() == 2 || imageUrls.size() == 4){
			gridView.setNumColumns(2);
			singleImageView.setVisibility(View.GONE);
			gridView.setVisibility(View.VISIBLE);
			stub.setVisibility(View.VISIBLE);
		}else{
			gridView.setNumColumns(3);
			singleImageView.setVisibility(View.GONE);
			gridView.setVisibility(View.VISIBLE);
			stub.setVisibility(View.GONE);
		}

		if(imageUrls.size() == 1){
			loadSingleImage(imageUrls.get(0));
		}else{
			setupAdapter(imageUrls);
		}
		// Listeners are attached again on every call; they read the fields when clicked, so the
		// latest lists are used.
		setListeners();

		// Forces a new measure so onMeasure recomputes the grid height for the new count.
		requestLayout();
	}
	
	protected void loadSingleImage(String url){
		ImageLoaderUtils.displayDefaultImage(url, singleImageView);
	}

	public void setupAdapter(ArrayList<String> imageUrls) {
		BaseListAdapter2<String> adapter = new BaseListAdapter2<String>(context,R.layout.item_base_thumb_image,imageUrls){
			@Override
			protected void convert(ViewHolder holder, String data) {
				ImageView imgThumb = (ImageView) holder.getConvertView();
				ViewGroup.LayoutParams params = imgThumb.getLayoutParams();
				// With a width of 300 px and 4 dp equal to 8 px, each thumbnail is (300 - 8) / 3 =
				// 97 px square, and the loader is asked for that size.
				params.width = (measuredWidth - DensityUtil.dpToPx(4)) / 3;
				params.height = (measuredWidth - DensityUtil.dpToPx(4)) / 3;
				imgThumb.setLayoutParams(params);
			
				ImageLoaderUtils.displayThumbnail(data, params.width,params.height, imgThumb);
			}
		};
		gridView.setAdapter(adapter);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int measureWidth = MeasureSpec.getSize(widthMeasureSpec);  
		int measureMode = MeasureSpec.getMode(widthMeasureSpec);

		int imageSize = 0;
		if(imageUrls != null){
			imageSize = imageUrls.size();
		}
		
		// The grid height is fixed only when the width is a real constraint and the grid is in
		// use; a single image keeps its own layout.
		if(measureWidth > 0 && measureMode != MeasureSpec.UNSPECIFIED && imageSize > 1){
			measuredWidth = measureWidth;
			updateGridHeight(imageSize,measureWidth);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	protected void updateGridHeight(int imageSize, int measureWidth) {
		LinearLayout.LayoutParams lp = (LayoutParams) gridView.getLayoutParams();
		if(lp == null){
			lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT, 2);
		}
		// Rows round up: 5 images give 1 + 1 = 2 rows.
		int row = imageSize / 3;
		if(imageSize % 3 != 0){
			row++;
		}
		// Each row is a third of the width tall, plus 4 dp between rows. Example: width 300, 5
		// images, 4 dp = 8 px gives 300 * 2 / 3 + 1 * 8 = 208 px.
		int gradViewHeight = ((measureWidth) * row / 3)+(row-1)*DensityUtil.dpToPx(4);
		lp.height = gradViewHeight;
		gridView.setLayoutParams(lp);
	}

	protected void setListeners(){
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(context ,PhotoPreviewPagerActivity.class);
				// The preview gets the large-image list when one was set, otherwise the thumbnail
				// list; position picks the starting page.
				if(originalImageUrls != null){
					intent.putStringArrayListExtra("page_images", originalImageUrls);
				}else{
					intent.putStringArrayListExtra("page_images", imageUrls);
				}
				intent.putExtra("page_indicator", position);
				context.startActivity(intent);
			}
		});
		singleImageView.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(context,PhotoPreviewPagerActivity.class);
				if(originalImageUrls != null){
					intent.putStringArrayListExtra("page_images", originalImageUrls);
				}else{
					intent.putStringArrayListExtra("page_images", imageUrls);
				}
				intent.putExtra("page_indicator", 0);
				context.startActivity(intent);
			}
		});
		gridView.setOnScrollListener(new PauseOnScrollListener(true, true));
	}
	
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		
		boolean interceptSuper = false;
		// Touches outside a visible single image get the default handling; only touches on it are
		// timed.
		if(singleImageView.getVisibility() == View.VISIBLE){
			Rect localRect = new Rect();
			singleImageView.getHitRect(localRect);
			if(!localRect.contains((int) ev.getX(), (int)ev.getY())){
				return super.onInterceptTouchEvent(ev);
			}
		}
		
		// getAction is compared without masking, so multi-touch actions fall to the default
		// branch.
		switch (ev.getAction()){
		case MotionEvent.ACTION_DOWN:
			Logger.debug("Action_down");
			downTime = System.currentTimeMillis();
			break;
		case MotionEvent.ACTION_UP:
			Logger.debug(String.format("upTime：%s - downTime：%s = distance：%s", System.currentTimeMillis()+"", downTime+"",(System.currentTimeMillis() - downTime)+""));
			// 按住超过500毫秒视为长按，拦截事件
			if(System.currentTimeMillis() - downTime > 500){
				interceptSuper = true;
			}
			else{
				downTime = 0;
			}
			break;
		default:
			interceptSuper = super.onInterceptTouchEvent(ev);
			break;
		}
		return interceptSuper;
	}
	
	
	/**
	 * Time of the last timed down on the single image, reset to 0 after a short press.
	 */
	private long downTime;
	protected ItemLongClickListener itemLongClickListener;
	public void setItemOnLongClickListener(
			final ItemLongClickListener itemLongClickListener){
		this.itemLongClickListener = itemLongClickListener;
		// Both handlers return false, so the long press is not marked as consumed and a normal
		// click may still follow.
		singleImageView.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				ImageGridViewLinearLayout.this.itemLongClickListener.onItemLongClick(v);
				return false;
			}
		});
		gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent,View view, int position, long id){
				ImageGridViewLinearLayout.this.itemLongClickListener.onItemLongClick(view);
				return false;
			}
		});
		
	}
	
	public interface ItemLongClickListener{
		default void onItemLongClick(View v) {
		}
	}

	
}
