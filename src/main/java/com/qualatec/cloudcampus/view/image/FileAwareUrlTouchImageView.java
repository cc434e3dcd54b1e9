/*
 * UrlTouchImageView that also accepts local file paths.
 */
package com.qualatec.cloudcampus.view.image;

import android.content.Context;
import android.util.AttributeSet;

import com.nostra13.universalimageloader.core.download.ImageDownloader;

/**
 * 有URL地址包含本地文件处理的TouchImageView
 *
 */
public class FileAwareUrlTouchImageView extends UrlTouchImageView {

	public FileAwareUrlTouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FileAwareUrlTouchImageView(Context context) {
		super(context);
	}

	@Override
	public void setUrl(String url) {
		String filePath = url;
		// Anything not starting with "http" (https included) is treated as a file path and wrapped
		// in the image loader's file scheme before loading.
		if(!filePath.startsWith("http")){
			filePath = ImageDownloader.Scheme.FILE.wrap(filePath);
		}
		super.setUrl(filePath);
	}
}
