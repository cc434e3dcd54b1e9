/*
 * Base for one feed list on the activity detail screen. fragmentPage, read from the
 * "key_fragment_page" argument, is sent as the list type in every getFeedList request, along with
 * the host AmusementDetailActivity's activityId and classId. lazyLoad holds the first load back
 * until the fragment is both visible and past onActivityCreated, and loads only once unless
 * refresh is called. Further pages continue from the saved CommonPageContext when scrolling
 * reaches the bottom. A request sequence number makes replies to superseded requests be ignored.
 * Subclasses supply the item layout and bindView, which the adapter's convert calls after setting
 * read-only mode.
 */
package com.qualatec.cloudcampus.module.feed.activities.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.qualatec.cloudcampus.R;
import com.qualatec.cloudcampus.data.DatabaseHelper;
import com.qualatec.cloudcampus.module.feed.activities.listener.AmusementFeedCommentListener;
import com.qualatec.cloudcampus.module.feed.activities.view.AmusementFeedView;
import com.qualatec.cloudcampus.module.feed.activities.view.ScrollChecker;
import com.qualatec.cloudcampus.module.feed.bean.AmusementFeedBean;
import com.qualatec.cloudcampus.net.NetworkManager;
import com.qualatec.cloudcampus.ui.base.BaseFragment;
import com.qualatec.cloudcampus.view.recycler.RecyclerAdapter;
import com.qualatec.cloudcampus.view.recycler.RecyclerViewHolder;
import com.qualatec.cloudcampus.view.text.RichTextView;
import com.qualatec.common.util.ToastUtil;
import com.qualatec.thrift.cloudcampus.Comment;
import com.qualatec.thrift.cloudcampus.FeedOperation;
import com.qualatec.thrift.cloudcampus.GetFeedListRsp;
import com.qualatec.thrift.cloudcampus.LinkText;
import com.qualatec.thrift.cloudcampus.PostCommentRsp;
import com.qualatec.thrift.cloudcampus.PostFeedActionRsp;
import com.qualatec.thrift.common.CommonPageContext;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import logging.core.Logger;
import rx.functions.Action1;

/**
 * 活动详情页中的一个feed列表（最新、最热、排行等），fragmentPage 即请求的列表类型。
 * 页面可见时才加载；显示子视图：0 列表，1 加载中，2 空提示。
 */
public abstract class BaseAmusementFragment extends BaseFragment implements ScrollChecker.ScrollableViewProvider {
    /**
     * List type sent to the server, set in onCreate from the fragment arguments.
     */
    protected int fragmentPage;
    /**
     * isVisibleToUser comes from setUserVisibleHint, isPrepared turns true in onActivityCreated,
     * and isLoaded is set once the first load has started. Together they gate lazyLoad.
     */
    protected boolean isVisibleToUser;
    protected boolean isPrepared;
    protected boolean isLoaded;

    protected ViewFlipper mViewFlipper;
    protected TextView noneFeedTv;
    protected RecyclerView recyclerView;
    protected List<AmusementFeedBean> feedList = new ArrayList<>();
    /**
     * Refers to the same list object as feedList; it is not a copy.
     */
    protected List<AmusementFeedBean> dataSource = feedList;
    protected AmusementFeedAdapter recyclerHelper;

    private String title;
    /**
     * Cursor from the last accepted response. A null value requests the first page.
     */
    private CommonPageContext pageContext;
    /**
     * True while a request is out. The scroll listener checks it so page requests do not pile up,
     * but refresh does not check it.
     */
    private boolean loading;
    /**
     * Incremented for each request. A reply is applied only if its captured number still matches,
     * so the newest request wins. For example, a load-more goes out as 3 and a pull-refresh as 4;
     * when the reply to 3 arrives, 3 != 4 and it is dropped.
     */
    private int requestSeq;

    protected abstract int getLayoutId();

    protected abstract void bindView(RecyclerViewHolder holder, AmusementFeedBean feedBean);

    public BaseAmusementFragment setTitle(String title) {
        this.title = title;
        return this;
    }

    public String getTitle() {
        return title;
    }

    /** 为true时，刷新第一页会把本地未发送完的投稿排在前面 */
    public boolean isCacheEnabled() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() returns null when no arguments were set, so this throws unless the
        // fragment was created through a factory such as newInstance.
        fragmentPage = getArguments().getInt("key_fragment_page");
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup parent) {
        View view = inflater.inflate(R.layout.fragment_base_amusement, parent, false);
        mViewFlipper = (ViewFlipper) view.findViewById(R.id.amusement_feed_flipper);
        noneFeedTv = (TextView) view.findViewById(R.id.amusement_feed_none);
        recyclerView = (RecyclerView) view.findViewById(R.id.amusement_feed_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerHelper = new AmusementFeedAdapter(activity, getLayoutId(), feedList);
        recyclerView.setAdapter(recyclerHelper);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                // Loads the next page only when all of these hold: scrolling down (dy > 0), the
                // list can't scroll further down, the last reply reported more items, and no
                // request is in flight.
                if (dy > 0 && !view.canScrollVertically(1) && recyclerHelper.loadState.hasMore && !loading) {
                    loadData(false);
                }
            }
        });
        // Set now so the empty child already has text before any load finishes.
        setEmptyText();
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // setUserVisibleHint may arrive before or after this point. Both call lazyLoad, so
        // whichever comes last starts the first load.
        isPrepared = true;
        lazyLoad();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.isVisibleToUser = isVisibleToUser;
        lazyLoad();
    }

    protected void lazyLoad() {
        if (isVisibleToUser && isPrepared && !isLoaded) {
            // Set before loading so later visibility changes do not reload the list.
            isLoaded = true;
            loadData(true);
        }
    }

    protected AmusementDetailActivity host() {
        // Casts the hosting activity; any host other than AmusementDetailActivity throws
        // ClassCastException here.
        return (AmusementDetailActivity) activity;
    }

    protected void loadData(final boolean refresh) {
        // Skips requests made before onActivityCreated or while no activity is attached.
        if (!isPrepared || activity == null) {
            return;
        }
        loading = true;
        final int seq = ++requestSeq;
        // The loading child is shown only when a refresh starts on an empty list. Refreshing a
        // filled list keeps its items on screen.
        if (refresh && feedList.isEmpty()) {
            mViewFlipper.setDisplayedChild(1);
        }
        NetworkManager.getInstance().getFeedList(refresh ? null : pageContext, host().activityId, host().classId, fragmentPage)
                .compose(this.<GetFeedListRsp>bindToLifecycle())
                .subscribe(new Action1<GetFeedListRsp>() {
                    @Override
                    public void call(GetFeedListRsp rsp) {
                        if (seq != requestSeq) {
                            return;
                        }
                        // Only an accepted reply clears loading. A dropped stale reply leaves it
                        // set, because the newer request is still pending.
                        loading = false;
                        pageContext = rsp.context;
                        // A refresh rebuilds the list: local queued feeds come first when
                        // isCacheEnabled, then the server's first page. A next page is simply
                        // appended.
                        if (refresh) {
                            feedList.clear();
                            if (isCacheEnabled()) {
                                feedList.addAll(queryFakeFeeds());
                            }
                        }
                        feedList.addAll(AmusementFeedBean.fromFeeds(rsp.feedList, host().activityId));
                        // The scroll listener reads this flag to decide whether another page may
                        // be requested.
                        recyclerHelper.loadState.hasMore = rsp.hasMore;
                        recyclerHelper.notifyDataSetChanged();
                        updateEmptyState();
                        host().showEmptyState(false);
                        host().stopRefresh();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        if (seq != requestSeq) {
                            return;
                        }
                        // On failure pageContext and hasMore are kept, so scrolling again retries
                        // the same page. Only stopRefresh is called on the host, not
                        // showEmptyState.
                        loading = false;
                        Logger.error("load amusement feeds: " + throwable.getMessage());
                        // If the list is still empty, this replaces the loading child with the
                        // empty text.
                        updateEmptyState();
                        host().stopRefresh();
                    }
                });
    }

    private List<AmusementFeedBean> queryFakeFeeds() {
        try {
            // ORMLite orderBy with false sorts descending, so the newest queued feeds of this
            // activity come first.
            return DatabaseHelper.getCurrentHelper().getDao(AmusementFeedBean.class).queryBuilder()
                    .orderBy("time", false).where().eq("isFake", true).and().eq("amusementId", host().activityId).query();
        } catch (SQLException e) {
            e.printStackTrace();
            // A database error yields an empty list, so the refresh still shows the server feeds.
            return new ArrayList<>();
        }
    }

    /**
     * Before the views exist, this only clears isLoaded so lazyLoad loads afresh later. Once
     * prepared, it reloads at once even if the page is not visible.
     */
    public void refresh() {
        if (isPrepared) {
            loadData(true);
        } else {
            isLoaded = false;
        }
    }

    /**
     * Ignored until createView has built the list.
     */
    public void resetScroll(int position) {
        if (recyclerView != null) {
            recyclerView.scrollToPosition(position);
        }
    }

    public AmusementFeedAdapter getFeedAdapter() {
        return recyclerHelper;
    }

    public void updateEmptyState() {
        // The text is reset each time, so an override of setEmptyText decides what the empty child
        // (2) says. Any item switches back to the list (0).
        if (feedList.isEmpty()) {
            setEmptyText();
            mViewFlipper.setDisplayedChild(2);
        } else {
            mViewFlipper.setDisplayedChild(0);
        }
    }

    protected void setEmptyText() {
        noneFeedTv.setText(R.string.none_people_in_amusement_feed_rank);
    }

    @Override
    public View getScrollableView() {
        return recyclerView;
    }

    /**
     * Holds the hasMore flag of the last accepted reply. The adapter owns it and the scroll
     * listener reads it.
     */
    public static class LoadState {
        public boolean hasMore;
    }

    /**
     * Non-static so convert can reach host() and the enclosing fragment's bindView.
     */
    public class AmusementFeedAdapter extends RecyclerAdapter<AmusementFeedBean> {
        public final LoadState loadState = new LoadState();

        public AmusementFeedAdapter(Context context, int layoutId, List<AmusementFeedBean> data) {
            super(context, layoutId, data);
        }

        @Override
        protected void convert(RecyclerViewHolder holder, AmusementFeedBean item) {
            View feedView = holder.getView(R.id.amusement_feed_view);
            // Only item views that are AmusementFeedView get the host's readOnly flag, but
            // bindView runs either way.
            if (feedView instanceof AmusementFeedView) {
                ((AmusementFeedView) feedView).setReadOnly(host().readOnly);
            }
            BaseAmusementFragment.this.bindView(holder, item);
        }

        public List<AmusementFeedBean> getItems() {
            return data;
        }

        public void addItem(int index, AmusementFeedBean item) {
            insert(index, item);
        }
    }

    /**
     * 发表评论/回复；长按自己的评论即删除它
     */
    public static class CommentListener implements AmusementFeedCommentListener {
        /**
         * Posts the comment to the feed's id. A reply also passes the replied comment's user,
         * while a plain comment passes null. On success the view shows the comment with the
         * server's commentId; failure shows the error message.
         */
        @Override
        public void onCommentSend(final String text, Object[] args, final TextView replyButton,
                                  final AmusementFeedView feedView, final Comment replyTo) {
            NetworkManager.getInstance().postComment(feedView.getFeedData().feedId, new LinkText(text),
                    replyTo == null ? null : replyTo.user)
                    .subscribe(new Action1<PostCommentRsp>() {
                        @Override
                        public void call(PostCommentRsp rsp) {
                            feedView.addComment(text, replyButton, rsp.commentId, replyTo);
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            ToastUtil.show(throwable.getMessage());
                        }
                    });
        }

        @Override
        public void onCommentLongPress(Comment comment, final AmusementFeedView feedView, final RichTextView commentView) {
            // Deletes by commentId with no confirmation dialog. The view drops the comment only
            // after the server succeeds, and failure shows the error message.
            NetworkManager.getInstance().postFeedAction(FeedOperation.DeleteComment, comment.commentId)
                    .subscribe(new Action1<PostFeedActionRsp>() {
                        @Override
                        public void call(PostFeedActionRsp rsp) {
                            feedView.removeComment(commentView);
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            ToastUtil.show(throwable.getMessage());
                        }
                    });
        }
    }
}
