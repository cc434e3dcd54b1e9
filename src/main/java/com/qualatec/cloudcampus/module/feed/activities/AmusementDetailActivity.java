/*
 * Shows one amusement: a header view with its details, its feed list below, a share button, a
 * publish button and, for editable pages with classes, a class picker in the title. On start it
 * restores a saved page context. A shared-link entry then loads the amusement only from the
 * network; otherwise local and network amusement are merged, and cached then network feed pages
 * are concatenated. Most callbacks are helper classes built with this activity, so the
 * package-private fields are the state they share. Event-bus posts for a new publication or a
 * changed feed trigger reloads, a header refresh or removal of a deleted feed.
 */
package com.qualatec.cloudcampus.module.feed.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;

import logging.core.Logger;
import com.qualatec.common.util.ToastUtil;
import com.qualatec.common.util.StringUtils;
import com.qualatec.cloudcampus.R;
import com.qualatec.cloudcampus.account.AccountManager;
import com.qualatec.cloudcampus.data.DatabaseHelper;
import com.qualatec.cloudcampus.data.bean.CommonPageContextBean;
import com.qualatec.cloudcampus.event.PostAmusementFeedEvent;
import com.qualatec.cloudcampus.player.ShareHelper;
import com.qualatec.cloudcampus.module.feed.activities.view.AmusementFeedView;
import com.qualatec.cloudcampus.module.feed.activities.view.AmusementHeaderView;
import com.qualatec.cloudcampus.module.feed.bean.AmusementFeedBean;
import com.qualatec.cloudcampus.module.feed.bean.FeedBean;
import com.qualatec.cloudcampus.module.feed.classfeed.FeedPublishActivity;
import com.qualatec.cloudcampus.module.report.ReportType;
import com.qualatec.cloudcampus.net.NetworkManager;
import com.qualatec.cloudcampus.util.PopupHelper;
import com.qualatec.cloudcampus.ui.base.TitleBarActivity;
import com.qualatec.cloudcampus.view.adapter.FeedListAdapter;
import com.qualatec.cloudcampus.view.adapter.ViewHolder;
import com.qualatec.cloudcampus.view.floationbutton.FloatingActionButton;
import com.qualatec.cloudcampus.view.listview.XListView;
import com.qualatec.thrift.cloudcampus.Amusement;
import com.qualatec.thrift.cloudcampus.AmusementClassInfo;
import com.qualatec.thrift.cloudcampus.UserRole;
import com.qualatec.thrift.common.CommonPageContext;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class AmusementDetailActivity extends TitleBarActivity {
    public static final String EXTRA_CLASS_ID = "amusement_detail_class_id";

    private static final int STATE_NORMAL = 0;
    private static final int STATE_ERROR = 1;
    private static final int REQUEST_PUBLISH = 10;

    /**
     * Two title clicks within 200 ms count as a double click.
     */
    private static final long DOUBLE_CLICK_INTERVAL = 200;
    static final String TAG = AmusementDetailActivity.class.getSimpleName();

    @Bind(R.id.all_error_empty_view)
    RelativeLayout deletedEmptyView;

    //XListView组件
    @Bind(R.id.amusement_feed_list)
    XListView mListView;

    //发布按钮
    @Bind(R.id.publish_feed)
    FloatingActionButton mPublishBtn;

    private long lastClickTime;

    FeedListAdapter feedAdapter;
    private Amusement amusement;
    long amusementId;

    long classId;
    boolean scrollToTop;
    /**
     * Null asks the server for the first page; onInitData replaces it with a stored context when
     * one exists.
     */
    CommonPageContext pageContext = null;
    int pageIndex = 0;

    /**
     * showFeeds reads this without a null check when refreshing, so it must be assigned before a
     * refreshed page is shown.
     */
    List<FeedBean> fakeFeeds;
    boolean hasMore;
    boolean loading;
    boolean readOnly;

    /**
     * list view's header view
     */
    AmusementHeaderView headerView;
    /**
     * Holds the last refreshed page so showFeeds can redraw it when it receives no new feeds.
     */
    private List<FeedBean> cachedFeeds = new ArrayList<>();

    @Override
    public void onInitTitle() {
        setBackBtn();
        setRightBtn(R.drawable.amusement_share);
    }

    List<String> classNames;
    List<Long> classIds;
    int selectedClassIndex;

    private void updateTitle() {
        // Unless both class lists have entries and the page is editable, the title shows the plain
        // all-amusement text and the picker stays off.
        if (!StringUtils.isNotEmpty(classNames) || !StringUtils.isNotEmpty(classIds) || readOnly) {
            setTitleText(getString(R.string.all_amusement_detail));
        } else {        //change title content
            // Inserting "all" at index 0 of both lists keeps names and ids aligned, with id 0
            // meaning all classes; bindAmusement builds fresh lists each time, so the entry is not
            // added twice.
            classNames.add(0, getString(R.string.all_amusement_detail));    //add all class
            classIds.add(0, 0l);    //add all class
            enableTitleBtn();
            // selectedClassIndex was already shifted by one in bindAmusement to account for this
            // entry.
            setTitleText(classNames.get(selectedClassIndex));    //set spinner title
        }
    }

    //点击标题双击返回列表顶部
    @Override
    public void onTitleClick(View view) {
        long curr = System.currentTimeMillis();
        // Clicks at 1000 ms and 1150 ms are 150 ms apart, within 200, so the list scrolls to the
        // top; a gap of 300 ms takes the else branch and posts a delayed message instead.
        if (curr - lastClickTime <= DOUBLE_CLICK_INTERVAL) {
            scrollToTop = true;
            //双击返回列表顶部
            mListView.setSmoothScrollbarEnabled(true);
            mListView.smoothScrollToPosition(0);
        } else {
            scrollToTop = false;
            new TitleClickHandler(this).sendMessageDelayed(new Message(), DOUBLE_CLICK_INTERVAL);
        }
        // Always updated, so a third click is compared with the second one.
        lastClickTime = curr;
        ReportType.AMUSEMENT_DETAIL_PAGE_RANGEBTN_CLICKED.report();
    }

    final void showClassPicker() {
        PopupHelper.showPopup(findViewById(R.id.titleBar), classNames, selectedClassIndex, new ClassSelectListener(this));
    }

    @Override
    public void onRightClick(View view) {
        // Sharing needs the amusement to have been bound first; a missing content object shares
        // empty text.
        if (amusement != null) {
            ReportType.AMUSEMENT_DETAIL_PAGE_SHAREBTN_CLICKED.report();
            ShareHelper shareHelper = ShareHelper.builder()
                    .setTitle(amusement.actName)
                    .setContent(amusement.content != null ? amusement.content.getText() : "")
                    .setUrl(amusement.shareLink)
                    .setImageUrl(amusement.getPhotoURL())
                    .build();
            shareHelper.share(AmusementDetailActivity.this, new AmusementShareListener(this, shareHelper));
        }
    }

    /**
     * 发布成功反馈
     */
    public void onEventMainThread(PostAmusementFeedEvent postEvent) {
        Logger.debug(TAG, "get post amusement feed result:" + postEvent);
        if (postEvent != null) {
            UserRole role = AccountManager.getInstance().getUserRole();
            //回到"全部"选项卡,加载网络最新数据并滚动到顶部
            headerView.getAmusementTabView().setTab(0);
            pageIndex = 0;

            // Users who are not managers or staff, or who are already viewing all classes, only
            // refresh the list; managers in one class are moved back to all classes, and both the
            // amusement and the first feed page are reloaded.
            if (role == null || (!role.equals(UserRole.SchoolManager)
                    && !role.equals(UserRole.Staff)) || classId == 0) {
                mListView.autoRefresh();
            } else {
                //管理员在具体班级中发布后,回到全部班级并重新加载
                selectedClassIndex = 0;
                classId = 0;
                loadFeeds();
                loadFeedPage(true, true);
            }

            mListView.setSelection(0);
        }
    }

    /**
     * 处理feed变动事件
     */
    public void onEventMainThread(AmusementFeedOperateEvent feedOperateEvent) {
        Logger.debug(TAG, "receive amusement feed operator event: " + feedOperateEvent);
        //刷新活动信息
        refreshAmusement();
        // The header is refreshed for every event, but a row is removed only when the event is a
        // deletion that carries its feed.
        if (feedOperateEvent.deleted && feedOperateEvent.feed != null) {
            Logger.debug(TAG, "delete a feed");
            feedAdapter.removeItem(feedOperateEvent.feed);
        }
    }

    @Override
    public boolean hasEventBus() {
        return true;
    }

    @Override
    public int getContentView() {
        return R.layout.activity_amusement_detail;
    }

    @Override
    public void onInitData(Bundle savedInstanceState) {
        super.onInitData(savedInstanceState);

        // Missing extras default to 0, which for classId means all classes.
        amusementId = getIntent().getLongExtra("amusementDetailID", 0);
        classId = getIntent().getLongExtra(EXTRA_CLASS_ID, 0);
        Logger.debug(TAG, "amusementId:" + amusementId);
        feedAdapter = new AmusementFeedAdapter(this, R.layout.amusement_detail_feed_view_item, new ArrayList<FeedBean>());
        mListView.setAdapter(feedAdapter);

        headerView = new AmusementHeaderView(this);
        mListView.addHeaderView(headerView);

        mListView.setXListViewListener(new AmusementFeedListListener(this));

        // The stored context is per amusement and per user; amusement 42 uses the key
        // "amusementFeed42".
        CommonPageContextBean pboBean = CommonPageContextBean.restorePageContext("amusementFeed" + amusementId, AccountManager.getInstance().getUserId());
        if (pboBean != null) {
            pageContext = pboBean.context;
        }

        //通过分享链接进入
        if ("scope_link".equals(getIntent().getStringExtra("enter_amusement_detail"))) {
            loadFromScopeLink();
        } else {
            loadFeeds();
            loadFeedPage(true, true);
        }
    }

    /**
     * 通过链接进入
     */
    private void loadFromScopeLink() {
        fetchNetAmusement()
                .doOnSubscribe(new ScopeLinkSubscribeAction(this))
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ScopeLinkAmusementAction(this), new ScopeLinkErrorAction(this));
    }

    @Override
    public void onInitView() {
        headerView.getAmusementTabView().setTabChangedListener(new AmusementTabChangedListener(this));

        //发布按钮响应事件
        mPublishBtn.setOnClickListener(new PublishClickListener(this));
    }

    /**
     * 活动未结束时打开发布页面
     */
    final void openPublish() {
        // The check uses the amusement last bound to the header.
        if (headerView.isAmusementOver()) {
            ToastUtil.show("当前活动已结束，不能参与了");
        } else {
            Intent intent = new Intent(this, FeedPublishActivity.class);
            intent.putExtra("amusementId", amusementId);
            startActivityForResult(intent, REQUEST_PUBLISH);
        }
    }

    /**
     * 查询本地和网络活动
     */
    final void loadFeeds() {
        // mergeDelayError passes each amusement from both sources to the load action and holds
        // back an error until the other source finishes, so local data still shows when the
        // network fails; bindToLifecycle ends the subscription with the activity.
        Observable.mergeDelayError(loadLocalAmusement(), fetchNetAmusement())
                .compose(this.bindToLifecycle())
                .subscribe(new AmusementLoadAction(this),
                        new AmusementLoadErrorAction(this)
                );
    }

    private void bindAmusement(Amusement amusement) {
        headerView.setAmusementData(amusement);
        this.amusement = amusement;

        if (headerView.isAmusementOver() || readOnly) {      //活动已结束或只读时隐藏发表按钮
            mPublishBtn.setVisibility(View.GONE);
        } else {
            mPublishBtn.setVisibility(View.VISIBLE);
        }

        classIds = collectClassIds(amusement.amusementClassInfoList);
        // With classIds [5, 7] and classId 7, index 1 gives selectedClassIndex 2, which points to
        // class 7 once "all" is inserted at 0; a missing id gives -1 and leaves the index
        // unchanged.
        int index = classIds.indexOf(classId);
        if (index >= 0) {
            selectedClassIndex = index + 1;     //列表首位会插入"全部",所以要加1
        }
        // Names come from the same list in the same order, so they line up with classIds.
        classNames = collectClassNames(amusement.amusementClassInfoList);
        updateTitle();
    }

    private List<Long> collectClassIds(List<AmusementClassInfo> amusementClassInfoList) {
        List<Long> classIds = new ArrayList<>();
        if (amusementClassInfoList != null) {
            for (AmusementClassInfo classInfo : amusementClassInfoList) {
                classIds.add(classInfo.getClassId());
            }
        }
        return classIds;
    }

    private List<String> collectClassNames(List<AmusementClassInfo> amusementClassInfoList) {
        List<String> classNames = new ArrayList<>();
        if (amusementClassInfoList != null) {
            for (AmusementClassInfo classInfo : amusementClassInfoList) {
                classNames.add(classInfo.getClassName());
            }
        }
        return classNames;
    }

    /**
     * 查询本地活动
     */
    public Observable<Amusement> loadLocalAmusement() {
        return Observable.create(new LocalAmusementOnSubscribe(this)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 查询网络活动
     */
    public Observable<Amusement> fetchNetAmusement() {
        // The mapped result goes to AmusementCacheAction on an io thread, then back to the main
        // thread for subscribers.
        return NetworkManager.getInstance().getAmusement(amusementId, classId, TAG)
                .map(new AmusementResponseMapper(this))
                .observeOn(Schedulers.io())
                .doOnNext(new AmusementCacheAction(this))
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 刷新活动信息
     */
    public void refreshAmusement() {
        fetchNetAmusement()
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.bindToLifecycle())
                .subscribe(new AmusementRefreshAction(this), new AmusementRefreshErrorAction(this));
    }

    private void loadFeedPage(boolean reload, final boolean showRefresh) {
        // The later subscribeOn(mainThread) makes the subscribe action with showRefresh run on the
        // main thread.
        loadFeedsCombined(reload)
                .doOnSubscribe(new FeedLoadSubscribeAction(this, showRefresh))
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe(new FeedLoadAction(this, reload), new FeedLoadErrorAction(this, reload));
    }

    private Observable<List<FeedBean>> loadFeedsCombined(boolean refresh) {
        // concat emits the cached page first and starts the network request only after it
        // completes; reload goes to both sources.
        return Observable.concat(loadCachedFeeds(refresh), fetchNetFeeds(refresh));
    }

    /**
     * 同时显示缓存和fake
     */
    private void showFeeds(List<FeedBean> feeds, boolean onlyShowFake) {
        dismissProgressDialog();
        headerView.showError(false, null);
        headerView.showEmpty(false);
        // Null feeds means no new page: the cached page is redrawn with fake feeds on top.
        if (feeds != null) {
            Logger.debug(TAG, "show feeds get from net and add fake feeds if exist");
            // True is a refresh: the cache and adapter are replaced and fake feeds go above the
            // first row. False appends a further page.
            if (onlyShowFake) {
                //是刷新动作:先将缓存清空,然后再addAll
                cachedFeeds.clear();
                cachedFeeds.addAll(feeds);
                if (feeds.size() == 0) {
                    headerView.showEmpty(true);
                }
                feedAdapter.setData(feeds);
                if (fakeFeeds.size() > 0) {
                    feedAdapter.insertData(0, fakeFeeds);
                }
            } else {
                //加载更多让业务数据show出来
                feedAdapter.appendData(feeds);
            }

            finishLoading(onlyShowFake);
            // Load-more follows hasMore, which the caller sets before showing the page.
            setPullEnabled(hasMore);
        } else {
            Logger.debug(TAG, "show cached feeds and fake feeds");
            feedAdapter.setData(cachedFeeds);
            feedAdapter.insertData(0, fakeFeeds);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        setResult(RESULT_CANCELED);
    }

    @Override
    public void onLeftClick(View v){
        super.onLeftClick(v);
        setResult(RESULT_CANCELED);
    }

    /**
     * 显示错误界面
     */
    private void showErrorState(boolean showEmptyView, String info) {
        // True hides the list, publish and share buttons and shows the error view with info; false
        // restores them.
        if (showEmptyView) {
            mListView.setVisibility(View.GONE);
            mPublishBtn.setVisibility(View.GONE);
            findViewById(R.id.titleBar_right_btn).setVisibility(View.GONE);
            findViewById(R.id.titleBar_right_btn).setClickable(false);

            deletedEmptyView.setVisibility(View.VISIBLE);
            ((TextView) deletedEmptyView.findViewById(R.id.all_error_tip)).setText(info);
            setTitleText(getString(R.string.all_amusement_detail));
        } else {
            mListView.setVisibility(View.VISIBLE);
            mPublishBtn.setVisibility(View.VISIBLE);
            findViewById(R.id.titleBar_right_btn).setVisibility(View.VISIBLE);
            findViewById(R.id.titleBar_right_btn).setClickable(true);

            deletedEmptyView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_PUBLISH && resultCode == 20) {
            Logger.debug(TAG, "onActivityResult");
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * True stops the refresh indicator; false stops load-more and clears the loading flag that
     * guards further page loads.
     */
    final void finishLoading(boolean ifClearData) {
        if (ifClearData) {
            mListView.stopRefresh();
        } else {
            mListView.stopLoadMore();
            if (loading) {
                loading = false;
            }
        }
    }

    public Observable<List<FeedBean>> loadCachedFeeds(final boolean ifClearData) {
        return Observable.create(new CachedFeedOnSubscribe(this, ifClearData))
                .subscribeOn(Schedulers.io());
    }

    /**
     * 查询假的FeedBean数据
     */
    final List<AmusementFeedBean> queryFakeFeeds() {
        List<AmusementFeedBean> fakes;
        try {
            // Fake feeds are local rows flagged isFake for this amusement; any query error yields
            // an empty list, so callers always get a list.
            fakes = DatabaseHelper.getInstance().getDao(AmusementFeedBean.class).queryBuilder()
                    .where().eq("isFake", true)
                    .and().eq("amusementId", amusementId).query();
        } catch (Exception e) {
            e.printStackTrace();
            fakes = new ArrayList<>();
        }
        return fakes;
    }

    /**
     * 加载活动动态数据
     */
    public Observable<List<FeedBean>> fetchNetFeeds(boolean clearAll) {
        return NetworkManager.getInstance()
                .getAmusementFeeds(clearAll ? null : pageContext, amusementId, classId, pageIndex, TAG)
                .map(new FeedResponseMapper(this)).subscribeOn(Schedulers.newThread())
                .observeOn(Schedulers.io());
    }

    /**
     * 设置是否开启加载更多
     */
    public void setPullEnabled(boolean hasMoreData) {
        // Pull-up and automatic load-more are switched together from the same flag.
        mListView.setPullLoadEnable(hasMoreData);
        mListView.setAutoLoadEnable(hasMoreData);
    }

    @Override
    public void finish() {
        // Every finish sets result code 1 before closing.
        setResult(1);
        super.finish();
    }

    //Nested Classes
    class AmusementFeedAdapter extends FeedListAdapter<FeedBean> {

        /**
         * One listener instance is shared by every row.
         */
        private FeedOperateListener operateListener = new AmusementFeedOperateHandler(AmusementDetailActivity.this);

        public AmusementFeedAdapter(Context context, int resource, List<FeedBean> objects) {
            super(context, resource, objects);
        }

        @Override
        protected void convert(ViewHolder holder, FeedBean feed) {
            // readOnly is applied on every bind, so rows follow the current flag as they scroll
            // into view.
            AmusementFeedView feedView = (AmusementFeedView) holder.getView(R.id.amusement_feed_view);
            feedView.setAmusementFeedOperateListener(operateListener);
            feedView.bindData(feed, holder.getPosition());
            feedView.setReadOnly(readOnly);
        }
    }
}
