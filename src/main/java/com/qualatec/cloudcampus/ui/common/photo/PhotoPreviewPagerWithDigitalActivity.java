/*
 * Variant of the preview pager that loads a different layout and tolerates a missing or empty URL
 * list. It redeclares the pager and indicator fields under the parent's names, and it overrides
 * onInitData and onPageSelected so that code in this class works on these copies. It reuses the
 * parent's page adapter, tap-to-close behaviour and save dialog unchanged.
 */
package com.qualatec.cloudcampus.ui.common.photo;

import android.os.Bundle;

import butterknife.Bind;

import com.qualatec.cloudcampus.R;
import com.qualatec.cloudcampus.view.gallery.touchview.GalleryViewPager;
import com.qualatec.cloudcampus.view.viewpager.PageIndicatorView;

/**
 * 大图预览
 */
public class PhotoPreviewPagerWithDigitalActivity extends PhotoPreviewPagerActivity {

    @Bind(R.id.vPager_image)
    protected GalleryViewPager mViewPager;
    @Bind(R.id.pageindicator)
    protected PageIndicatorView pageIndicator;

    /**
     * These hold the same strings as the parent's keys, so an Intent built with either pair of
     * constants is read the same way.
     */
    public static final String PAGE_INDICATOR_KEY2 = "page_indicator";
    public static final String PAGE_IMAGES_KEY2 = "page_images";


    @Override
    public void onPageSelected(int arg0) {
        pageIndicator.setCurrentPage(arg0);
    }

    @Override
    public void onInitData(Bundle savedInstanceState) {
        currentPosition = getIntent().getIntExtra(PAGE_INDICATOR_KEY2, 0);
        imageUrls = getIntent().getStringArrayListExtra(PAGE_IMAGES_KEY2);
        mViewPager.setAdapter(new PhotoPagerAdapter(this, imageUrls));
        mViewPager.setOnPageChangeListener(this);
        // With a null or empty list, the adapter is still installed, but the indicator and the
        // start page are left untouched.
        if(imageUrls != null && imageUrls.size() != 0){
            pageIndicator.setTotalPage(imageUrls.size());
            pageIndicator.setCurrentPage(currentPosition);
            mViewPager.setCurrentItem(currentPosition);
        }
    }

    @Override
    public int getContentView() {
        return R.layout.activity_digital_imageview_pager;
    }
}
