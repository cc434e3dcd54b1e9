/*
 * Pager adapter that shows each entry, either a web address or a local file path, in a
 * FileAwareUrlTouchImageView and points the GalleryViewPager at the scalable image of the current
 * page.
 */
package com.qualatec.cloudcampus.view.gallery.adapter;

import android.content.Context;
import android.view.ViewGroup;

import com.qualatec.cloudcampus.view.gallery.touchview.GalleryViewPager;
import com.qualatec.cloudcampus.view.image.FileAwareUrlTouchImageView;

import java.util.List;

public class LocalImagePagerAdapter extends ImagePagerAdapter {
	
    public LocalImagePagerAdapter(Context context, List<String> urls) {
        super(context, urls);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);

        // This runs after the base class has reset the old image, so the reset happens before
        // currentImageView moves to the new page; the cast expects page objects made by
        // instantiateItem.
        GalleryViewPager viewPager = (GalleryViewPager) container;
        FileAwareUrlTouchImageView currentView = (FileAwareUrlTouchImageView) object;
        viewPager.currentImageView = currentView.getImageView();
    }
	
	@Override
	public Object instantiateItem(ViewGroup view, int position) {
		FileAwareUrlTouchImageView imageView = new FileAwareUrlTouchImageView(this.context);
		imageView.setUrl(this.urls.get(position));
		imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		view.addView(imageView, 0);
		return imageView;
	}
}
