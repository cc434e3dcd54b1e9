/*
 * Base pager adapter for a list of image addresses: the count is the list size, each page object
 * is the page view itself, and a page is removed from the container when it is destroyed.
 * Subclasses build the page views. When the pager reports a new primary page, the adapter resets
 * the zoom of the previous image held by the GalleryViewPager, records the new position and
 * notifies the optional PageSelectedListener. Saving and restoring state do nothing, so the
 * position is not kept when the pager restores its state.
 */
package com.qualatec.cloudcampus.view.gallery.adapter;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.qualatec.cloudcampus.view.gallery.touchview.GalleryViewPager;

import java.util.List;

public class ImagePagerAdapter extends PagerAdapter {

	protected final List<String> urls;
	protected final Context context;
	/**
	 * -1 means no page has been made primary yet, so the first setPrimaryItem call always counts
	 * as a change.
	 */
	protected int currentPosition = -1;

	public ImagePagerAdapter(){
		urls= null;
		context = null;
	};
	
	public ImagePagerAdapter(Context context, List<String> urls) {
		this.urls = urls;
		this.context = context;
	}

	@Override
	public int getCount() {
		return urls.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view.equals(object);
	}

	@Override
	public Parcelable saveState() {
		return null;
	}

	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {
	}

	@Override
	public void startUpdate(ViewGroup container) {

	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	// 当前页变化时复位上一张图片并回调选中位置
	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		super.setPrimaryItem(container, position, object);
		// The pager can call setPrimaryItem many times for the same page; this check runs the
		// reset and the callback once per change.
		if (currentPosition != position) {
			GalleryViewPager viewPager = (GalleryViewPager) container;
			// Subclasses assign currentImageView only after this method returns, so here it still
			// points to the previous page's image.
			if (viewPager.currentImageView != null) {
				viewPager.currentImageView.reset();
			}

			currentPosition = position;
			
			if(pageListener != null){
				pageListener.onPageSelected(currentPosition);
			}
		}
	}

	@Override
	public void finishUpdate(ViewGroup container) {

	}
	
	/**
	 * @return 当前选中的item位置
	 */
	public int getCurrentPosition(){
		return currentPosition;
	}
	
	protected PageSelectedListener pageListener;
	
	public void setPageListener(PageSelectedListener listener){
		this.pageListener = listener;
	}
	/**
	 * viewpager在item被选中时回调，可能多次
	 *
	 */
	public interface PageSelectedListener{
		public void onPageSelected(int position);
	}
}
