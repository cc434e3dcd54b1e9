/*
 * ImageView whose image is set from an address through ImageLoaderUtils.displayAvatar.
 */
package com.qualatec.cloudcampus.view.image;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.qualatec.cloudcampus.image.ImageLoaderUtils;

public class CircleUrlImageView extends ImageView{

	public CircleUrlImageView(Context context) {
		super(context);
	}
	
	public CircleUrlImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public CircleUrlImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	private String url;
	
	public void setUrl(String url){
		// Setting the same address again skips loading, so rebinding the view does not restart the
		// request; url must be non-null.
		if(!url.equals(this.url)){
			this.url = url;
			ImageLoaderUtils.displayAvatar(url, this);
		}
	}

}
