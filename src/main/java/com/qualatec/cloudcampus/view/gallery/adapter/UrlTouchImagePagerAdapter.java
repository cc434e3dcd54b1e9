/*
 * Pager adapter for zoomable pages loaded from addresses. Each page is a UrlTouchImageView that
 * fills the pager, and the current page's scalable image is handed to GalleryViewPager so its
 * touch handling can choose between zooming and paging.
 */
package com.qualatec.cloudcampus.view.gallery.adapter;

import android.content.Context;
import android.view.ViewGroup;

import com.qualatec.cloudcampus.view.gallery.touchview.GalleryViewPager;
import com.qualatec.cloudcampus.view.image.UrlTouchImageView;

import java.util.List;

/**
 * 放大效果，GalleryViewPager　使用
 * 
 *
 */
public class UrlTouchImagePagerAdapter extends ImagePagerAdapter {
	
    public UrlTouchImagePagerAdapter(Context context, List<String> urls) {
        super(context, urls);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);

        // After the base class resets the previous image, the new page's image becomes the pager's
        // currentImageView; a null object leaves the old reference in place.
        GalleryViewPager viewPager = (GalleryViewPager) container;
        if (object != null) {
	        UrlTouchImageView currentView = (UrlTouchImageView) object;
	        viewPager.currentImageView = currentView.getImageView();
        }
    }
	
	@Override
	public Object instantiateItem(ViewGroup view, int position) {
		UrlTouchImageView currentView = new UrlTouchImageView(this.context);
        currentView.setUrl(this.urls.get(position));
        currentView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        view.addView(currentView, 0);
        return currentView;
	}
}
