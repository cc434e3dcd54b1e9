/*
 * Shows a swipeable series of introduction images listed in the introduce_icons array resource,
 * with a dot indicator under the pager. onInitView inflates every page up front into pageViews,
 * which the inner adapter serves. The adapter takes its page count from iconIds. The last page
 * hides the indicator and has an enter button. That button opens the main screen for a logged-in
 * account or login otherwise, then closes this activity.
 */
package com.qualatec.cloudcampus.ui;

import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.qualatec.cloudcampus.R;
import com.qualatec.cloudcampus.account.AccountManager;
import com.qualatec.cloudcampus.image.ImageLoaderUtils;
import com.qualatec.cloudcampus.ui.base.BaseActivity;
import com.qualatec.cloudcampus.view.indicator.IconPageIndicator;
import com.qualatec.cloudcampus.view.indicator.IndicatorAdapter;

import java.util.ArrayList;
import java.util.List;

public class IntroduceActivity extends BaseActivity {
    private PagerAdapter adapter;
    private IconPageIndicator indicator;
    private ViewPager pager;
    /**
     * Starts empty so the adapter count is 0 until onInitView replaces it with one id per resource
     * entry.
     */
    private int[] iconIds = new int[0];
    /**
     * Capacity comes from the empty initial array, so this is just a growable list. Index i holds
     * the page built for iconIds[i].
     */
    private List<View> pageViews = new ArrayList<View>(iconIds.length);

    @Override
    public boolean canSwipeBack() {
        return false;
    }

    @Override
    public int getContentView() {
        return R.layout.activity_introduce;
    }

    @Override
    public void onInitData(Bundle savedInstanceState) {
    }

    @Override
    public void onInitView() {
        //启动导航图
        TypedArray iconArray = getResources().obtainTypedArray(R.array.introduce_icons);
        // An empty resource array gives zero pages and an adapter count of 0.
        iconIds = new int[iconArray.length()];
        for (int i = 0; i < iconIds.length; i++) {
            // -1 is returned for an entry that is not a resource reference. It would still be
            // turned into the drawable URI "-1".
            final int iconId = iconArray.getResourceId(i, -1);
            iconIds[i] = iconId;
            View pageView = null;
            // With a single icon, page 0 is also the last page and gets the enter button.
            if (i == iconIds.length - 1) {//最后一页引导页
                pageView = getLayoutInflater().inflate(R.layout.activity_introduce_item_last, null);
                Button btnEnter = (Button) pageView.findViewById(R.id.btn_enter);
                btnEnter.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(AccountManager.getInstance().isLogin()){
                            startMainActivity();
                        }else{
                            startLoginActivity();
                        }
                        // Finishing after either navigation means Back does not return to the
                        // introduction.
                        finish();
                    }
                });
            } else {
                pageView = getLayoutInflater().inflate(R.layout.activity_introduce_item, null);
            }
            ImageView imgView = (ImageView) pageView.findViewById(R.id.img);
            // The numeric resource id is stringified and wrapped in the drawable URI scheme so the
            // image loader can resolve it.
            ImageLoaderUtils.displayImage(ImageLoaderUtils.UriScheme.DRAWABLE.toUri(iconIds[i] + ""), imgView);
            pageViews.add(pageView);
        }
        // The TypedArray must not be read after recycle, so this comes only after every id has
        // been copied into iconIds.
        iconArray.recycle();

        adapter = new IntroducePagerAdapter(pageViews);
        pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(adapter);
        indicator = (IconPageIndicator) findViewById(R.id.indicator);
        indicator.setViewPager(pager);
        indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // With 4 icons, position 3 hides the indicator, and swiping back to position 2
                // shows it again.
                if (position == iconIds.length - 1) {
                    indicator.setVisibility(View.GONE);
                } else {
                    indicator.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    private void startMainActivity() {
        startActivity(new Intent(this, MainActivity.class));
    }

    private void startLoginActivity() {
        ActivityNavigator.openLogin(this);
    }

    public class IntroducePagerAdapter extends PagerAdapter implements IndicatorAdapter {
        private List<View> views;

        public IntroducePagerAdapter(List<View> views) {
            this.views = views;
        }

        @Override
        public int getIconResId(int index) {
            // Every page uses the same dot drawable, whatever the index.
            return R.drawable.introduce_indicator_point;
        }

        @Override
        public int getCount() {
            // This equals views.size() after onInitView, because exactly one view is added per id.
            return iconIds.length;
        }

        @Override
        public void destroyItem(ViewGroup arg0, int arg1, Object arg2) {
            // Detaches the cached view only; it stays in the list and is re-added by
            // instantiateItem rather than re-inflated.
            arg0.removeView(views.get(arg1));
        }

        @Override
        public Object instantiateItem(ViewGroup arg0, int arg1) {
            // The returned view doubles as the page key, so isViewFromObject can match by
            // identity.
            arg0.addView(views.get(arg1), 0);
            return views.get(arg1);
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }
    }

}
