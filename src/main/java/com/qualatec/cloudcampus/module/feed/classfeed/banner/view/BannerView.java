/*
 * Wraps a paging banner. Construction inflates the banner layout and wires a pager, its adapter
 * and a circle page indicator. It also seeds the list with one blank banner, so the pager has a
 * page before any data arrives. setData later replaces that list's contents in place, sets the
 * indicator's visibility and refreshes the adapter. Auto-play, the current page, centre-cropping
 * and the click listener are passed straight through to the pager or the adapter.
 */
package com.qualatec.cloudcampus.module.feed.classfeed.banner.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.qualatec.cloudcampus.R;
import com.qualatec.cloudcampus.module.feed.classfeed.banner.adapter.BannerPagerAdapter;
import com.qualatec.cloudcampus.module.feed.classfeed.banner.bean.BannerBean;
import com.qualatec.cloudcampus.view.indicator.CirclePageIndicator;
import com.qualatec.cloudcampus.view.viewpager.HeadViewPager;
import com.qualatec.thrift.cloudcampus.Banner;

import java.util.ArrayList;
import java.util.List;

public class BannerView extends LinearLayout {

    HeadViewPager bannerPager;
    BannerPagerAdapter pagerAdapter;
    CirclePageIndicator indicator;
    RelativeLayout bannerLayout;
    /**
     * This list is handed to the adapter's constructor, and setData clears and refills this same
     * instance instead of assigning a new list.
     */
    private List<BannerBean> bannerBeans = new ArrayList<>();

    public BannerView(Context context) {
        super(context);
        initView(context);
    }

    public BannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public BannerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {

        addView(View.inflate(context, R.layout.layout_banner_view, null));
        bannerLayout = (RelativeLayout) findViewById(R.id.banner_layout);
        bannerPager = (HeadViewPager) findViewById(R.id.banner_pager);
        bannerPager.setOffscreenPageLimit(1);
        // Placeholder entry built from a blank Banner and 0, giving the pager one page until
        // setData supplies real banners.
        bannerBeans.add(new BannerBean(new Banner(), 0));
        pagerAdapter = new BannerPagerAdapter(bannerBeans);
        bannerPager.setAdapter(pagerAdapter);
        pagerAdapter.refresh();
        indicator = (CirclePageIndicator) findViewById(R.id.banner_indicator);
        indicator.setViewPager(bannerPager);
        // Hidden while only the placeholder page exists; from then on updateIndicator decides
        // visibility.
        indicator.setVisibility(INVISIBLE);
    }

    public void setData(List<BannerBean> data) {
        bannerBeans.clear();
        // A null data list throws here at addAll, before the indicator or the adapter is touched.
        bannerBeans.addAll(data);
        updateIndicator(data);
        pagerAdapter.refresh();
    }

    public void setFullSize(boolean fullSize) {
        pagerAdapter.setCenterCrop(fullSize);
    }

    /**
     * Hides the indicator only when there is exactly one banner; an empty list leaves it visible,
     * because 0 is not 1.
     */
    private void updateIndicator(List<BannerBean> data) {
        if (indicator != null) {
            if (data.size() == 1) {
                indicator.setVisibility(INVISIBLE);
            } else {
                indicator.setVisibility(VISIBLE);
            }
        }
    }

    public void startAutoPlay() {
        bannerPager.startAutoScroll();
    }

    public void stopAutoPlay() {
        bannerPager.stopAutoScroll();
    }

    public void setCurrentItem(int item) {
        bannerPager.setCurrentItem(item);
    }

    /**
     * initView always builds the adapter, so after construction the listener reaches it, and
     * clicks report a URL string through BannerClickListener.
     */
    public void setBannerClickListener(BannerClickListener listener) {
        if (pagerAdapter != null) {
            pagerAdapter.setClickListener(listener);
        }

    }

    public interface BannerClickListener {
        void onBannerClick(String url);
    }
}
