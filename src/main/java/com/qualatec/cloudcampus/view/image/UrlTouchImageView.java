/*
 * Layout that loads one image from an address into a ScalableImageView and shows a centred
 * progress bar until loading finishes. loadImage ignores empty and repeated addresses and starts
 * the load through ImageLoaderUtils. It moves the bar forward on progress updates. On completion
 * it shows either the loaded bitmap with matrix scaling or a centred placeholder, then hides the
 * bar. The optional LoadListener is told only about successful loads.
 */
package com.qualatec.cloudcampus.view.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.qualatec.cloudcampus.R;
import com.qualatec.cloudcampus.image.EmptyImageLoadingListener;
import com.qualatec.cloudcampus.image.ImageLoaderUtils;
import com.qualatec.cloudcampus.util.DensityUtil;
import com.qualatec.common.util.StringUtils;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

public class UrlTouchImageView  extends RelativeLayout{

	public UrlTouchImageView(Context context) {
		super(context);
		this.context = context;
		initViews();
	}

	public UrlTouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initViews();
	}
	
	protected ScalableImageView imageView;
	public ScalableImageView getImageView(){
		return imageView;
	}
	
	/**
	 * Progress is reported in percent, so the bar's range is 0 to 100.
	 */
	private static final int MAX_PROGRESS = 100;
	
	protected MaterialProgressBar progressBar;
	protected Context context;
	
	protected void initViews(){
		setClickable(true);
		imageView = new ScalableImageView(context);
		LayoutParams 	params = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		imageView.setLayoutParams(params);
		addView(imageView);
		// The image stays hidden behind the progress bar until the load completes.
		imageView.setVisibility(View.GONE);
		
		progressBar = new MaterialProgressBar(context);
		LayoutParams params2 = new LayoutParams(DensityUtil.dpToPx(80),DensityUtil.dpToPx(80));
		params2.addRule(RelativeLayout.CENTER_IN_PARENT);
		progressBar.setLayoutParams(params2);
		progressBar.setMax(MAX_PROGRESS);
		addView(progressBar);
	}
	
	protected String url;
	public String getUrl() {
		return url;
	}
	
	public void setScaleListener(ScalableImageView.ScaleListener scaleListener){
		imageView.setscaleListener(scaleListener);
	}
	
	public void setUrl(String url) {
		loadImage(url, null);
	}
	
	/**
	 * 图片加载回调
	 *
	 */
	public interface LoadListener{
		public void onLoadSuccess(Bitmap image);
		public void onLoadReset();
	}
	
	public void loadImage(String url,final LoadListener loadListener){
		if(StringUtils.isNotEmpty(url)){
			// A repeated address starts no new load, and the listener passed with it is never
			// called.
			if(!url.equals(this.url)){
				this.url = url;
				ImageLoaderUtils.displayImageWithCacheOptions(this.url, imageView, R.drawable.amusement_banner_loading, false, false, new EmptyImageLoadingListener(){
					@Override
					public void onLoadingComplete(String imageUri,View view, Bitmap loadedImage){
						
						// A null bitmap means nothing usable was loaded; the placeholder is
						// centred instead of matrix-scaled, and the listener is not told.
						if(loadedImage == null){
							imageView.setScaleType(ImageView.ScaleType.CENTER);
							Bitmap noPhotoBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.no_photo);
							imageView.setImageBitmap(noPhotoBitmap);
						}
						else{
							imageView.setScaleType(ImageView.ScaleType.MATRIX);
							imageView.setImageBitmap(loadedImage);
							if(loadListener != null){
								loadListener.onLoadSuccess(loadedImage);
							}
						}
						imageView.setVisibility(View.VISIBLE);
						progressBar.setVisibility(View.GONE);
					};
					
					@Override
					public void onProgressUpdate(String imageUri,View view, int current, int total){
						// Converts to a percentage of MAX_PROGRESS: 30 of 120 units gives 0.25 *
						// 100 = 25.
						progressBar.setProgress((int) (((float) current / total) * 100));
					}
				});
			}
		}
	}
	
	public void setScaleType(ImageView.ScaleType scaleType){
		imageView.setScaleType(scaleType);
	}
	
}
