/*
 * Shows the class feed: a paged, pull-to-refresh list of FeedBeans under a header that holds a
 * banner carousel, a topic strip and a new-messages hint for the user's own feed. The fragment is
 * the PageLoader's data source. PageLoader asks loadPage for network pages, and the fragment reads
 * the cached count and pages through DataManager and writes results back through replaceAll and
 * saveItems. The server paging context is restored from cache in initData and replaced after each
 * successful response. A refresh sends no context and puts locally pending fake feeds at the top.
 * EventBus events trigger reloads or hint updates, and the hint update posts a CacheChangedEvent
 * in turn.
 */
package com.qualatec.cloudcampus.module.feed.classfeed;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;

import com.google.common.base.Optional;
import com.qualatec.common.util.DialogUtil;
import com.qualatec.common.util.StringUtils;
import com.qualatec.common.util.ToastUtil;
import com.qualatec.cloudcampus.R;
import com.qualatec.cloudcampus.account.AccountManager;
import com.qualatec.cloudcampus.data.DataManager;
import com.qualatec.cloudcampus.data.DatabaseHelper;
import com.qualatec.cloudcampus.data.bean.CommonPageContextBean;
import com.qualatec.cloudcampus.event.CacheChangedEvent;
import com.qualatec.cloudcampus.event.FeedPublishedEvent;
import com.qualatec.cloudcampus.event.FeedTabEvent;
import com.qualatec.cloudcampus.module.feed.FeedManager;
import com.qualatec.cloudcampus.module.feed.bean.FeedBean;
import com.qualatec.cloudcampus.module.feed.classfeed.banner.bean.BannerBean;
import com.qualatec.cloudcampus.module.feed.classfeed.banner.bean.TopicCircleBean;
import com.qualatec.cloudcampus.module.feed.classfeed.banner.repository.BannerRepository;
import com.qualatec.cloudcampus.module.feed.classfeed.banner.repository.TopicCircleRepository;
import com.qualatec.cloudcampus.module.feed.classfeed.banner.view.BannerView;
import com.qualatec.cloudcampus.module.feed.classfeed.banner.view.TopicCircleView;
import com.qualatec.cloudcampus.module.feed.task.FeedTaskManager;
import com.qualatec.cloudcampus.module.push.CountBean;
import com.qualatec.cloudcampus.module.push.CountUtils;
import com.qualatec.cloudcampus.module.report.StatEvent;
import com.qualatec.cloudcampus.net.NetworkManager;
import com.qualatec.cloudcampus.ui.PageUrl;
import com.qualatec.cloudcampus.ui.base.TitleFragment;
import com.qualatec.cloudcampus.util.DensityUtil;
import com.qualatec.cloudcampus.util.UrlRouter;
import com.qualatec.cloudcampus.view.badge.BadgeHelper;
import com.qualatec.cloudcampus.view.badge.BadgeView;
import com.qualatec.cloudcampus.view.recycler.PageLoader;
import com.qualatec.cloudcampus.view.recycler.PullRecyclerView;
import com.qualatec.cloudcampus.view.recycler.RecyclerAdapter;
import com.qualatec.cloudcampus.view.recycler.layoutmanager.XLinearLayoutManager;
import com.qualatec.thrift.cloudcampus.GetFeedListRsp;
import com.qualatec.thrift.common.CommonPageContext;
import com.qualatec.thrift.plugin.Count;
import com.qualatec.thrift.plugin.Plugin;
import com.qualatec.thrift.plugin.PluginCountType;
import com.trello.rxlifecycle.FragmentEvent;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import logging.core.Logger;
import rx.functions.Action1;

/**
 * 班级动态
 */

public class ClassFeedFragment extends TitleFragment implements PageLoader.DataSource<FeedBean> {
    private static final String TAG = ClassFeedFragment.class.getSimpleName();

    //分页请求上下文
    private CommonPageContext pageContext;
    private TextView myFeedText;
    private RelativeLayout myFeedLayout;

    @Bind(R.id.pull_recycler_view)
    PullRecyclerView pullRecycler;
    private RecyclerAdapter<FeedBean> adapter;
    private PageLoader recyclerHelper;
    /**
     * One list shared by the adapter and the PageLoader, so rows the loader puts in appear in the
     * adapter, and updateEmptyView checks this same list.
     */
    private List<FeedBean> feeds = new ArrayList<>();
    private View emptyView;
    private ClassFeedAdapter.CommentMenuListener selectedOperator;

    /**
     * Zero means no first click is waiting to be paired.
     */
    private long lastClickTime = 0;
    /**
     * Static, so it is shared by every instance for the life of the process: pending tasks restart
     * once even if the fragment is created again.
     */
    private static boolean tasksResumed;

    /**
     * Handles menu actions on feed items. Delete asks for confirmation first, a data change
     * refreshes both the list and the hint, and a resend posts the task whose id is the given
     * time.
     */
    private FeedMenuListener feedOperator = new FeedMenuListener(getActivity()) {
        @Override
        protected void onRelease() {
            DialogUtil.showConfirmDialog(ClassFeedFragment.this.activity,"确定删除吗？", new DialogUtil.DialogCallback(){

                @Override
                public void onConfirm() {
                    feedOperator.deleteFeed();
                }

                @Override
                public void onCancel() {

                }

            });
        }

        @Override
        protected void onDataChanged() {
            refreshList();
            refreshMyFeedHint();
        }
        @Override
        public void onTick(long time) {
            Logger.debug("重新发送");
            FeedTaskManager.getInstance().postTaskById(time);
        }

        @Override
        public void showOperatorDialog(ClassFeedAdapter.CommentMenuListener listener, int itemRes) {
            Logger.debug("Dialog:showOperatorDialog");
            ClassFeedFragment.this.selectedOperator = listener;
            // number is the index of the chosen item; handleDialogChoice reads it against the same
            // itemRes list and the listener that opened the dialog.
            DialogUtil.showItemDialog(ClassFeedFragment.this.activity, itemRes, new DialogUtil.DialogItemListener(){
                @Override
                public void onItemSelected(CharSequence value, int number) {
                    Logger.debug("value : " + value + "    number: " + number);
                    feedOperator.handleDialogChoice(listener, number , itemRes);
                }
            });
        }
    };

    BannerRepository bannerLoader = new BannerRepository();

    TopicCircleRepository topicLoader = new TopicCircleRepository();

    @Override
    public View createContentView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.fragment_class_feed, null);
    }

    @Override
    public void initViews() {
        setTitleRes(R.string.module_class);
        setRightButtonIcon(R.drawable.ic_title_addfeeds);
        showTitleArrow();
        hideTitleArrow();
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        String key = "feed";
        // Restores this user's saved paging context so next-page loads carry on where the last
        // session stopped. With no cache, pageContext stays null.
        CommonPageContextBean cache = CommonPageContextBean.restorePageContext(key, AccountManager.getInstance().getUserId());
        if (cache !=null){
            pageContext = cache.context;
        }
        // Posts left unsent (app closed or failed) resume once, when the class feed first starts.
        if (!tasksResumed) {
            tasksResumed = true;
            FeedTaskManager.getInstance().startAll();
        }
    }
    @Override
    public void setupListeners() {

        // Order matters. The adapter must exist before the PageLoader wraps it. initHeader must
        // create the banner and topic frames before loadBanners can show anything in them.
        // updateEmptyView needs the adapter.
        adapter = new ClassFeedAdapter(getActivity(), R.layout.fragment_class_feed_item, feeds, feedOperator);
        pullRecycler.setLayoutManager(new XLinearLayoutManager(getActivity()));
        pullRecycler.setAdapter(adapter);
        pullRecycler.setRefreshEnable(true);
        initHeader();
        recyclerHelper = new PageLoader<>(this, pullRecycler, adapter, feeds);
        // Starts the first pull refresh as soon as the list is set up.
        pullRecycler.autoRefresh();

        loadBanners();
        updateEmptyView();
        refreshMyFeedHint();
    }

    /**
     * Builds the list header. The topic frame starts hidden and is shown only once showTopics
     * receives a non-empty list.
     */
    private void initHeader(){
        View header = getActivity().getLayoutInflater().inflate(R.layout.fragment_class_feed_head, pullRecycler, false);

        bannerFrame = (FrameLayout) header.findViewById(R.id.banner_frame_layout);
        topicFrame = (FrameLayout) header.findViewById(R.id.topic_frame_layout);

        bannerView = new BannerView(getActivity());
        topicView = new TopicCircleView(getActivity());

        bannerFrame.addView(bannerView);
        topicFrame.addView(topicView);

        topicFrame.setVisibility(View.GONE);

        bannerView.setBannerClickListener(new BannerView.BannerClickListener() {
            @Override
            public void onBannerClick(String url) {
                // Banner taps do nothing while the network is unavailable.
                if (StringUtils.isNetworkAvailable(ClassFeedFragment.this.getActivity())) {
                    PageUrl pageUrl = new PageUrl(url);
                    pageUrl.addParam("enter_type", "ClassFeedBanner");
                    UrlRouter.getInstance().open(ClassFeedFragment.this.getActivity(),pageUrl);
                }
            }
        });

        topicView.setOnItemClickListener(new TopicCircleView.TopicClickListener() {
            @Override
            public void onTopicClick(@NonNull Plugin plugin) {
                if (getActivity() != null){
                    StatEvent.TOPICS_ITEM_CLICKED.putParam("type", plugin.getTitle())
                            .putParam("from", "ClassFeedFragment").report();

                    UrlRouter.getInstance().open(getActivity(), plugin.jumpUrl);
                }
            }
        });

        pullRecycler.addHeaderView(header);

        // These two views are set only here, which is why refreshMyFeedHint checks myFeedText for
        // null.
        myFeedText = (TextView) header.findViewById(R.id.class_feed_new_my_feed_text);
        myFeedLayout = (RelativeLayout) header.findViewById(R.id.class_feed_new_my_feed_text_layout);
        myFeedText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Logger.debug("go to my feed");
                Intent intent = new Intent(getActivity(), MineMessageActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    public boolean hasEventBus() {
        return true;
    }


    /**
     * refresh=true reloads the list through a pull refresh; otherwise only the new-message hint is
     * updated.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(FeedTabEvent event){
        Logger.debug("EventUpdateFeed");
        if(event.refresh){
            refreshList();
        }else {
            refreshMyFeedHint();
        }
    }



    /**
     * When feed.newMyFeed has new messages and a count is present, shows "N条新消息" with N from that
     * count. If there are messages but no count, the layout is left as it was. The
     * CacheChangedEvent is posted even before the header exists.
     */
    private void refreshMyFeedHint(){
        if(myFeedText != null) {
            if (CountBean.hasNewMsg("feed.newMyFeed")) {
                Optional<Count> count = CountBean.getCount("feed.newMyFeed");
                if (count.isPresent()) {
                    myFeedText.setText(count.get().getValue() + "条新消息");
                    myFeedLayout.setVisibility(View.VISIBLE);
                }
            } else {
                myFeedLayout.setVisibility(View.GONE);
            }
            
        }
        postUpdateEvent(hasNewMessage());
    }

    /**
     * Places the badge with 8dp margins; a dot badge uses 6dip text and any other type uses 10dip.
     */
    private void showBadge(final Count bean, View target) {
        BadgeHelper.show(bean, getActivity(), target, new BadgeHelper.BadgeCallback() {
            @Override
            public void onBadge(BadgeView badgeView) {
                badgeView.setBadgePosition(3);
                badgeView.setBadgeMargin(
                        DensityUtil.dipToPx((float) 8),
                        DensityUtil.dipToPx((float) 8)
                );

                if (bean.getType() == PluginCountType.CountType_Dot) {
                    badgeView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 6);
                } else {
                    badgeView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
                }
            }
        });
    }

    /**
     * True if either the user's own feed or the class feed has unread items.
     */
    private boolean hasNewMessage() {
        return CountBean.hasNewMsg("feed.newMyFeed") || CountBean.hasNewMsg("feed.newFeed");
    }
    private void postUpdateEvent(boolean hasNewMsg){
        EventBus.getDefault().post(new CacheChangedEvent(1, hasNewMsg));
    }

    /**
     * The empty view is inflated once and reused, but setupEmptyView runs again on every call
     * while the list is empty.
     */
    private void updateEmptyView() {
        // 显示空提示
        if (StringUtils.isEmpty(feeds)) {
            if (this.emptyView == null) {
                this.emptyView = View.inflate(getActivity(), R.layout.base_empty_view, null);
            }
            setupEmptyView(emptyView);
            adapter.showEmptyView(true, this.emptyView);
        } else {
            adapter.hideEmptyView();
        }

    }

    /**
     * Sets the icon, the text and a button that opens the publish screen.
     */
    private void setupEmptyView(View emptyView) {
        TextView icotext = (TextView) emptyView.findViewById(R.id.empty_view_ico_tv);
        icotext.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.null_feeds, 0, 0);
        icotext.setText(R.string.none_class_feed);
        emptyView.setVisibility(View.GONE);
        pullRecycler.setVisibility(View.VISIBLE);
        Button button = (Button) emptyView.findViewById(R.id.empty_view_btn);
        button.setVisibility(View.VISIBLE);
        button.setText(R.string.publish_right_now);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Logger.debug("gotoPublishFeed");
                gotoPublish();
            }
        });
    }

    FrameLayout bannerFrame;
    FrameLayout topicFrame;
    BannerView bannerView;
    TopicCircleView topicView;

    /**
     * Called at setup and on every refresh. distinct drops any banner list equal to one already
     * emitted on this subscription, and banner errors are ignored. Topics are unsubscribed when
     * the view is destroyed, and their errors are only logged.
     */
    private void loadBanners(){
        bannerLoader.getClassBanners().compose(this.<List<BannerBean>>bindToLifecycle()).distinct().subscribe(new Action1<List<BannerBean>>(){
                    @Override
                    public void call(List<BannerBean> strings) {
                        Logger.debug("get banner success");
                        Logger.debug(String.valueOf(strings));
                        showBanners(strings);
                    }
                },new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                    }
                });

        topicLoader.getTopicCircles().compose(this.<List<TopicCircleBean>>bindUntilEvent(FragmentEvent.DESTROY_VIEW)).subscribe(new Action1<List<TopicCircleBean>>() {
            @Override
            public void call(List<TopicCircleBean> topicCircleBeanList){
                showTopics(topicCircleBeanList);
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                Logger.debug("error ");
            }
        });
    }

    /**
     * Only shows the topic frame and never hides it; the view receives the list even when it is
     * empty.
     */
    private void showTopics(@NonNull List<TopicCircleBean> topicCircleBeanList) {
        if (StringUtils.isNotEmpty(topicCircleBeanList)) {
            topicFrame.setVisibility(View.VISIBLE);
        }

        topicView.setTopicCircles(topicCircleBeanList);
    }

    /**
     * A non-empty list resets the carousel to its first page. In either case the list scrolls back
     * to the top.
     */
    private void showBanners(List<BannerBean> banners) {
        if (StringUtils.isNotEmpty(banners)) {
            bannerFrame.setVisibility(View.VISIBLE);
            bannerView.setData(banners);
            bannerView.setCurrentItem(0);
        } else {
            bannerFrame.setVisibility(View.GONE);
        }
        pullRecycler.setSelection(0);
    }

    //双击滚动到顶部
    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Two clicks less than 200 ms apart scroll the list to the top.
        if (isDoubleClick(System.currentTimeMillis())) {
            if (pullRecycler != null) {
                pullRecycler.moveToPosition(0);

            }
        }
    }

    /**
     * Example: a click at 1000 after none gives a span of 1000, so it stores 1000 and returns
     * false. A click at 1150 gives a span of 150, so it resets to 0 and returns true. A click at
     * 1300 then gives a span of 1300 and starts a new pair, so three quick clicks count as one
     * double click. A negative span also just stores the time.
     */
    private boolean isDoubleClick(long currentTime) {
        long timeSpan = currentTime - this.lastClickTime;
        if (timeSpan > 0 && timeSpan < 200) {
            this.lastClickTime = 0;
            return true;
        } else {
            this.lastClickTime = currentTime;
        }
        return false;
    }

    /**
     * Runs a pull refresh, unlike refreshFeeds, which calls the loader's reload.
     */
    public void refreshList() {
        pullRecycler.refresh();
    }

    /**
     * The count and pages are read from the local cache through DataManager. Network loading goes
     * through loadPage.
     */
    @Override
    public int getTotalCount() {
        return DataManager.getInstance().countFeeds();
    }

    /**
     * start and count are passed straight to DataManager's cached page query.
     */
    @Override
    public List<FeedBean> queryItems(long start, long count) {
        return DataManager.getInstance().getFeedsPage(start, count);
    }

    @Override
    public void loadPage(final PageLoader.LoadCallback callback, final boolean refresh) {

        Logger.debug("start getItemsFromNet refresh:" + refresh);

        // A refresh sends a null context to get the first page; a next-page load sends the context
        // from the last response. Banners reload on refresh right after the request is sent,
        // without waiting for the reply.
        NetworkManager.getInstance().sendFeedRequest(new NetworkManager.ResponseCallback<GetFeedListRsp>() {
            @Override
            public void onSuccess(GetFeedListRsp rsp) {
                Logger.debug("onResponse success" + rsp);
                // Replaced and saved on every success, refresh included, so the next page follows
                // the latest response.
                pageContext = rsp.context;
                Logger.debug("context=" + String.valueOf(pageContext));

                // 缓存PageContext
                String key = "feed";
                CommonPageContextBean.savePageContext(key, pageContext);

                List<FeedBean> items = FeedBean.fromFeeds(rsp.feedList);
                List<FeedBean> results = new ArrayList<>();
                // Only a refresh clears the feed.newFeed count and puts the fake feeds first. Each
                // one is inserted at index 0, so stored [A, B] comes out as [B, A], followed by
                // the server items.
                if (refresh) {
                    CountUtils.clearCount("feed.newFeed");
                    for (FeedBean fakeFeed : queryFakeFeeds()) {
                        results.add(0, fakeFeed);
                    }
                }
                for (FeedBean item : items) {
                    // Every server item goes through FeedManager.fillFakeFeed before it is
                    // appended.
                    FeedBean filterItem = FeedManager.getInstance().fillFakeFeed(item);
                    results.add(filterItem);
                }

                callback.onLoaded(results, rsp.hasMore);
                // The shared list has been changed through the callback, so the empty view is
                // checked again.
                updateEmptyView();
            }

            @Override
            public void onError(String msg, int packetid) {
                Logger.debug("onErrorResponse:" + packetid);
                // The loader is told the load failed, and a toast is shown; the cached context
                // stays as it was.
                callback.onLoadFailed();
                ToastUtil.showToast(R.string.feed_refresh_error);
            }
        }, refresh ? null : pageContext,0L);

        if (refresh) {
            loadBanners();
        }
    }

    /**
     * A SQL failure is logged and gives an empty list, so the refresh goes on with server items
     * only.
     */
    private List<FeedBean> queryFakeFeeds() {
        List<FeedBean> fakeFeeds;
        try {
            fakeFeeds = DatabaseHelper.getCurrentHelper().getFeedDao().queryBuilder().where().eq("isFake", true).query();
        } catch (SQLException e) {
            e.printStackTrace();
            fakeFeeds = new ArrayList<>();
        }
        return fakeFeeds;
    }

    /**
     * Clears the cache through deleteFeeds before saving. saveItems only adds.
     */
    @Override
    public void replaceAll(List<FeedBean> results) {
        DataManager.getInstance().deleteFeeds();
        DataManager.getInstance().saveFeeds(results);
    }
    @Override
    public void saveItems(List<FeedBean> results) {
        DataManager.getInstance().saveFeeds(results);
    }

    /**
     * Request code 102 is what onActivityResult matches when the publish screen returns.
     */
    public void gotoPublish() {
        StatEvent.INTO_PUBLISH_FEED.reportEvent();
        Intent intent = new Intent(activity, FeedPublishActivity.class);
        intent.putExtra("type", 30);
        startActivityForResult(intent, 102);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any result code, including a cancel, scrolls to the top and reloads.
        if (requestCode == 102) {
            pullRecycler.moveToPosition(0);

            refreshFeeds();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The visibility hint can arrive before the fragment is attached or the header is built,
        // so both are checked.
        if (getActivity() != null){
            if (bannerView != null) {
                if (isVisibleToUser){
                    bannerView.startAutoPlay();
                } else {
                    bannerView.stopAutoPlay();
                }
            }

        }
    }

    private void refreshFeeds() {
        recyclerHelper.reload();
    }



    /**
     * A published feed reloads the list through the PageLoader.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(FeedPublishedEvent feed){
        if (feed != null){
            refreshFeeds();
        }
    }

    @Override
    public void onRightClick(View v) {
        gotoPublish();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (bannerView != null) {
            bannerView.stopAutoPlay();
        }
    }

    /**
     * Autoplay restarts only while the fragment is the visible page, matching what
     * setUserVisibleHint does.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (bannerView != null){
            if (this.isMenuVisible()){
                bannerView.startAutoPlay();
            }
        }
    }
}
