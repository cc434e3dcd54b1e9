/*
 * Shows a list of banners in a ViewPager, one inflated page per item, and forwards image taps to a
 * listener while reporting a click statistic. instantiateItem builds a page with createBannerView
 * and stores it in viewCache under its position, and destroyItem uses the same position to find
 * and detach it, so the two must stay keyed alike. getItemPosition always answers POSITION_NONE,
 * so refresh makes the pager drop and rebuild every page from the current list.
 */
package com.qualatec.cloudcampus.module.feed.classfeed.banner.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.qualatec.common.AppContext;
import com.qualatec.common.util.StringUtils;
import com.qualatec.cloudcampus.R;
import com.qualatec.cloudcampus.image.ImageLoaderUtils;
import com.qualatec.cloudcampus.module.feed.classfeed.banner.bean.BannerBean;
import com.qualatec.cloudcampus.module.feed.classfeed.banner.repository.BannerRepository;
import com.qualatec.cloudcampus.module.feed.classfeed.banner.view.BannerView;
import com.qualatec.cloudcampus.module.report.StatEvent;
import com.qualatec.thrift.cloudcampus.Banner;

import java.util.ArrayList;
import java.util.List;

/**
 * Banner适配器
 */
public class BannerPagerAdapter extends PagerAdapter{

    /**
     * Pages currently attached to the pager, keyed by adapter position; an entry lives from
     * instantiateItem until destroyItem is called for that position.
     */
    private SparseArray<View> viewCache = new SparseArray<>();
    /**
     * The constructor replaces this with its argument, so the adapter reads the caller's own list;
     * call refresh after changing it.
     */
    private List<BannerBean> banners = new ArrayList<>();
    /**
     * Read only when a page is created, so a change reaches existing pages only after refresh
     * rebuilds them.
     */
    private boolean centerCrop = false;

    public BannerPagerAdapter(List<BannerBean> banners) {
        this.banners = banners;
    }
    
    /**
     * 设置是否剪裁图片
     */
    public void setCenterCrop(boolean centerCrop){
        this.centerCrop = centerCrop;
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return banners.size();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View view = viewCache.get(position);
        if (view != null) {
            container.removeView(view);
            viewCache.remove(position);
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        //创建view并缓存，供destroyItem移除
        View view = createBannerView(position);
        viewCache.put(position, view);
        container.addView(view);
        return view;
    }

    @NonNull
    private View createBannerView(int position) {
        LayoutInflater inflater = (LayoutInflater) AppContext.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.fragment_class_feed_head_item, null);
        ImageView imgView = (ImageView) view.findViewById(R.id.class_feed_banner_img);

        TextView tvCategory = (TextView) view.findViewById(R.id.banner_category);
        TextView tvTitle = (TextView) view.findViewById(R.id.banner_title);
        ImageView imgShadow = (ImageView) view.findViewById(R.id.class_feed_banner_shadow);

        // getCount equals banners.size(), so position is already in range and realPos equals it,
        // e.g. position 2 of 3 gives 2; an empty list makes getCount 0, so the pager creates no
        // page then.
        int realPos = position % banners.size();
        final BannerBean bannerBean = banners.get(realPos);

        final Banner banner = bannerBean.banner;

        //图片无title且无category时，隐藏阴影
        if(!StringUtils.isNotEmpty(banner.category) && !StringUtils.isNotEmpty(banner.title)){
            imgShadow.setVisibility(View.GONE);
        }else{
            imgShadow.setVisibility(View.VISIBLE);
        }

        //category
        if(StringUtils.isNotEmpty(banner.category)){
            tvCategory.setVisibility(View.VISIBLE);
            tvCategory.setText(banner.category);
        }else{
            tvCategory.setVisibility(View.GONE);
        }

        //title
        if(StringUtils.isNotEmpty(banner.title)){
            tvTitle.setVisibility(View.VISIBLE);
            tvTitle.setText(banner.title);
        }else{
            tvTitle.setVisibility(View.GONE);
        }

        ImageLoaderUtils.displayBannerWithScaleType(banner.getPicUrl(), imgView, centerCrop);

        // A tap does nothing unless the banner has a jump URL and a listener is set; the statistic
        // is reported only after the listener runs, and only class and lesson banners have an
        // event, so school banners report none.
        imgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(StringUtils.isNotEmpty(banner.getJumpUrl())){
                    if(clickListener != null){
                        clickListener.onBannerClick(banner.jumpUrl);

                        //统计点击事件
                        if(bannerBean.type == BannerRepository.TYPE_CLASS){
                            StatEvent.CLASS_BANNER_CLICKED.putParam("jumpUrl", banner.jumpUrl).report();
                        }else if(bannerBean.type == BannerRepository.TYPE_LESSON){
                            StatEvent.LESSON_BANNER_CLICKED.putParam("jumpUrl", banner.jumpUrl).report();
                        }
                    }
                }
            }
        });
        return view;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as the key object, so an identity
        // comparison is enough.
        return view == object;
    }


    /**
     *  Views have to be readded if the data source has changed.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    /**
     *  点击监听
     */
    private BannerView.BannerClickListener clickListener;
    public void setClickListener(BannerView.BannerClickListener clickListener) {
        this.clickListener = clickListener;
    }
}
