/*
 * ImageView that loads remote images through the Universal Image Loader singleton. It remembers
 * the last requested url and skips repeat requests for it. Its failure listener clears that url
 * and shows a fallback resource, and load builds per-call options where a single placeholder
 * stands for the loading state, a failed load and an empty url.
 */
package com.qualatec.cloudcampus.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.qualatec.cloudcampus.manger.ImageOptionsManager;

public class UrlImageView extends ImageView {

	private String url;

	private int defaultImageRes = 0;

	public UrlImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	public UrlImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public UrlImageView(Context context) {
		super(context);
		initView();
	}

	private void initView() {
		applyDefaultImage();
	}

	public void setUrl(String url) {
		// The url is stored before the load finishes, so a repeat call while it is still loading
		// is also skipped.
		if (TextUtils.isEmpty(url) || url.equals(this.url)) {
			return;
		}
		this.url = url;
		ImageLoader imageLoader = ImageLoader.getInstance();
		// Uses the shared options from ImageOptionsManager, with the default image current at this
		// call as the failure image.
		imageLoader.displayImage(url, this, ImageOptionsManager.getDisplayImageOptions(), new DefaultImageLoadingListener(this, defaultImageRes));
	}

	public void setUrlWithOptions(String url, DisplayImageOptions options, int failImageRes) {
		if (TextUtils.isEmpty(url) || url.equals(this.url)) {
			return;
		}
		this.url = url;
		ImageLoader imageLoader = ImageLoader.getInstance();
		imageLoader.displayImage(url, this, options, new DefaultImageLoadingListener(this, failImageRes));
	}

	private void applyDefaultImage() {
		if (defaultImageRes != 0) {
			setImageResource(defaultImageRes);
		}
	}

	/**
	 * Shows placeholderRes until the image arrives, and instead of it when url is empty or fails.
	 */
	public void load(String url, int placeholderRes) {
		// After the placeholder is set, setUrlWithOptions returns early on the empty url, so no
		// load starts.
		if (TextUtils.isEmpty(url)) {
			setImageResource(placeholderRes);
		}
		// The placeholder shows while loading and on failure, and results are cached in memory and
		// on disk.
		setUrlWithOptions(url, new DisplayImageOptions.Builder().showImageOnLoading(placeholderRes)
				.showImageOnFail(placeholderRes).cacheInMemory(true).cacheOnDisk(true).build(), placeholderRes);
	}

	/**
	 * Affects only later setUrl calls, as their failure image.
	 */
	public void setDefaultImage(int res) {
		defaultImageRes = res;
	}

	/**
	 * On failure shows failImageRes (if not 0) and forgets the url, so the next setUrl retries.
	 */
	static class DefaultImageLoadingListener extends SimpleImageLoadingListener {
		private final UrlImageView view;
		private final int failImageRes;

		DefaultImageLoadingListener(UrlImageView view, int failImageRes) {
			this.view = view;
			this.failImageRes = failImageRes;
		}

		@Override
		public void onLoadingFailed(String imageUri, View v, FailReason failReason) {
			view.url = null;
			if (failImageRes != 0) {
				view.setImageResource(failImageRes);
			}
		}
	}

}
