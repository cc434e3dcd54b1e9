/*
 * Header for a news detail screen that combines a tab bar, a web view showing the article, an
 * empty-state view and a grid of share channels. Callers supply the share payload through
 * setShareInfo and a ShareLoadListener. Tapping a grid cell copies that payload into ShareManager,
 * starts the share for the chosen channel, then notifies the listener. The hosting screen forwards
 * onResume, onPause and destroyWebView so the web view follows its lifecycle.
 */
package com.qualatec.cloudcampus.module.feed.activities.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.qualatec.cloudcampus.R;
import com.qualatec.cloudcampus.account.AccountManager;
import com.qualatec.cloudcampus.player.ShareManager;
import com.qualatec.cloudcampus.jsbridge.YXYWebView;
import com.qualatec.cloudcampus.util.DensityUtil;
import com.qualatec.cloudcampus.view.adapter.BaseListAdapter2;
import com.qualatec.cloudcampus.view.adapter.ViewHolder;
import com.qualatec.cloudcampus.view.image.LineGridView;
import com.umeng.socialize.bean.i;
import com.umeng.socialize.bean.o;
import com.umeng.socialize.controller.listener.SocializeListeners;

import java.util.ArrayList;
import java.util.List;

/** 新闻详情 分享　布局 */

public class ShareView extends LinearLayout {
    private NewsTabView tabView;
    private YXYWebView webView;
    private LineGridView shareGrid;
    private List<ShareItem> shareItems;
    /**
     * This context is cast to Activity when sharing, so the view must be created with an Activity
     * context or a click throws ClassCastException.
     */
    private Context context;
    /**
     * Stays null until setShareInfo is called. The grid click handler reads its fields, so it must
     * be set before the user can tap a channel.
     */
    private ShareInfo shareInfo;
    private ShareLoadListener shareLoadListener;
    private View emptyView;

    public ShareView(Context context) {
        super(context);
        init(context);
    }

    public ShareView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        // The layout is inflated without a parent and then added, so findViewById on this view can
        // reach its children in the lines that follow.
        View view = View.inflate(context, R.layout.news_detail_head_view, null);
        addView(view);
        tabView = (NewsTabView) findViewById(R.id.tab_view_news);
        webView = (YXYWebView) findViewById(R.id.news_web_view);
        shareGrid = (LineGridView) findViewById(R.id.share_grid_view);
        shareGrid.setShowLine(false);
        emptyView = findViewById(R.id.empty_view_id);
        setupWebView();
        setupShareGrid();
    }

    private void setupWebView() {
        webView.setIsNews(true);
        // Each progress callback from the web view is reported to the listener as onShareStart, so
        // the listener must be set before a page loads.
        webView.setOnprogressListener(new YXYWebView.OnProgressListener() {
            @Override
            public void onProgress() {
                shareLoadListener.onShareStart();
            }
        });
    }

    public NewsTabView getTabView() {
        return tabView;
    }

    public void setWebViewUrl(String url) {
        webView.loadUrl(url);
    }

    public void setShareInfo(String shareTitle, String shareUrl, String shareContent, String sharePhotoUrl, int shareFlag) {
        shareInfo = new ShareInfo(shareUrl, shareTitle, shareContent, sharePhotoUrl, shareFlag);
    }

    public void setShareLoadListener(ShareLoadListener shareLoadListener) {
        this.shareLoadListener = shareLoadListener;
    }

    private void setupShareGrid() {
        shareItems = new ArrayList<ShareItem>();
        shareItems.add(new ShareItem(R.drawable.umeng_socialize_wechat, "微信好友"));
        shareItems.add(new ShareItem(R.drawable.umeng_socialize_wxcircle, "微信朋友圈"));
        shareItems.add(new ShareItem(R.drawable.umeng_socialize_qq_on, "QQ好友"));
        shareItems.add(new ShareItem(R.drawable.umeng_socialize_qzone_on, "QQ空间"));
        //非游客时显示“班级圈”
        if(!AccountManager.getInstance().isVisitor()){
            shareItems.add(new ShareItem(R.drawable.share_class, "班级圈"));
            shareGrid.setNumColumns(5);
        }else {
            shareGrid.setNumColumns(4);
        }

        shareGrid.setAdapter(new BaseListAdapter2<ShareItem>(getContext(), R.layout.item_share_layout, shareItems) {
            @Override
            protected void convert(ViewHolder viewHolder, ShareItem shareInfo) {
                LinearLayout itemLayout = (LinearLayout) viewHolder.getView(R.id.share_layout);
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) itemLayout.getLayoutParams();
                // Cells are square, the screen width divided by the column count (the item count).
                // For example, 1080 px with 4 columns gives 270 x 270.
                lp.height = lp.width = DensityUtil.getScreenWidth() / shareItems.size();
                itemLayout.setGravity(Gravity.CENTER);
                itemLayout.setLayoutParams(lp);
                viewHolder.setImageDrawable(R.id.share_image, ShareView.this.getContext().getResources().getDrawable(shareInfo.iconRes));
                viewHolder.setText(R.id.share_plate_form, shareInfo.label);
            }
        });
        shareGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ShareListener snsPostListener = new ShareListener();
                ShareManager shareManager = ShareManager.getInstance();
                // The payload is copied into the ShareManager instance on every click, just before
                // shareTo is called.
                shareManager.setShareTitle(shareInfo.title);
                shareManager.setShareContent(shareInfo.content);
                shareManager.setShareTargetUrl(shareInfo.url);
                shareManager.setShareImageUrl(shareInfo.imageUrl);

                // The channel is chosen by matching the cell's label, so these case strings must
                // match the labels added above character for character. A label with no matching
                // case starts no share.
                String shareChannel = shareItems.get(position).label;
                switch (shareChannel) {
                    case "微信好友":
                        shareManager.shareTo((Activity) context, i.WEIXIN, snsPostListener);
                        break;
                    case "微信朋友圈":
                        shareManager.shareTo((Activity) context, i.WEIXIN_CIRCLE, snsPostListener);
                        break;
                    case "QQ好友":
                        shareManager.shareTo((Activity) context, i.QQ, snsPostListener);
                        break;
                    case "QQ空间":
                        shareManager.shareTo((Activity) context, i.QZONE, snsPostListener);
                        break;
                    case "班级圈":

                        break;
                }
                // The listener hears about every click, whichever channel was chosen, after any
                // share has been started.
                if (shareLoadListener != null) {
                    shareLoadListener.onShareItemClick(parent, view, position, id);
                }
            }
        });
    }

    /**
     * Shows the empty view when isCollect is true and removes it from layout (GONE) otherwise.
     */
    public void setEmptyView(boolean isCollect){
        if(isCollect) {
            emptyView.setVisibility(VISIBLE);
        }else {
            emptyView.setVisibility(GONE);
        }
    }

    public void onResume() {
        if (webView != null) {
            webView.onResume();
        }
    }

    public void onPause() {
        if (webView != null) {
            webView.onPause();
        }
    }

    public void destroyWebView() {
        if (webView != null) {
            webView.removeAllViews();
            webView.destroy();
        }
    }
    //分享item信息
    class ShareInfo {
        String url;
        String title;
        String content;
        int type;
        String imageUrl;

        /**
         * The argument order is url, title, content, imageUrl, type, which differs from the
         * title-first order of setShareInfo, so any mapping between the two must follow the names.
         */
        ShareInfo(String url, String title, String content, String imageUrl, int type) {
            this.url = url;
            this.title = title;
            this.content = content;
            this.type = type;
            this.imageUrl = imageUrl;
        }
    }

    /**
     * One grid cell: an icon drawable resource and a label. The label is shown under the icon and
     * also selects the share channel on click.
     */
    private static class ShareItem {
        int order;
        int iconRes;
        String label;

        ShareItem(int iconRes, String label) {
            this.iconRes = iconRes;
            this.label = label;
            order = order++;
        }
    }

    /**
     * Callbacks to the hosting screen: onShareStart for web view progress, and onShareItemClick
     * after a grid cell is tapped.
     */
    public interface ShareLoadListener {
        void onShareStart();

        void onShareItemClick(AdapterView<?> parent, View view, int position, long id);
    }

    /**
     * Passed to shareTo as the post listener. Both callbacks are empty, so share results are not
     * acted on here.
     */
    public class ShareListener implements SocializeListeners.SnsPostListener {
        @Override
        public void a() {
        }

        @Override
        public void a(i platform, int stCode, o share) {
        }
    }
}
