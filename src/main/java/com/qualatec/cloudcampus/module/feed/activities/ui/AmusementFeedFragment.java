/*
 * Shows the feeds of a normal activity and handles liking, collecting, deleting, retrying,
 * reporting and commenting on them. BaseAmusementFragment loads and pages the list. This class
 * binds each AmusementFeedView and registers itself as that view's action listener. On removal it
 * updates feedList, the adapter, the empty state and the local AmusementFeedBean table. Feeds that
 * exist only as local tasks (isFake) are deleted or resent through FeedTaskManager rather than the
 * server.
 */
package com.qualatec.cloudcampus.module.feed.activities.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.qualatec.cloudcampus.R;
import com.qualatec.cloudcampus.data.DatabaseHelper;
import com.qualatec.cloudcampus.module.feed.ReportActivity;
import com.qualatec.cloudcampus.module.feed.activities.listener.AmusementFeedActionsListener;
import com.qualatec.cloudcampus.module.feed.activities.view.AmusementFeedView;
import com.qualatec.cloudcampus.module.feed.bean.AmusementFeedBean;
import com.qualatec.cloudcampus.module.feed.task.FeedTaskManager;
import com.qualatec.cloudcampus.net.NetworkManager;
import com.qualatec.cloudcampus.view.image.ImageGridViewLinearLayout;
import com.qualatec.cloudcampus.view.recycler.RecyclerViewHolder;
import com.qualatec.common.util.DialogUtil;
import com.qualatec.thrift.cloudcampus.Feed;
import com.qualatec.thrift.cloudcampus.FeedOperation;
import com.qualatec.thrift.cloudcampus.PostFeedActionRsp;

import java.sql.SQLException;

import rx.functions.Action1;

/**
 * 普通活动的投稿列表：0 最新，1 最热
 */
public class AmusementFeedFragment extends BaseAmusementFragment implements AmusementFeedActionsListener {

    /**
     * BaseAmusementFragment.onCreate reads "key_fragment_page" back from the arguments, so a
     * fragment built without this factory or that argument fails there.
     */
    public static AmusementFeedFragment newInstance(int fragmentPage) {
        AmusementFeedFragment fragment = new AmusementFeedFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("key_fragment_page", fragmentPage);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.amusement_detail_feed_view_item;
    }

    @Override
    public boolean isCacheEnabled() {
        // True only for page 0, so only that list puts the local queued feeds at the top after a
        // refresh.
        return fragmentPage == 0;
    }

    @Override
    protected void bindView(RecyclerViewHolder holder, final AmusementFeedBean feedBean) {
        AmusementFeedView view = holder.getView(R.id.amusement_feed_view);
        view.setFeed(feedBean, holder.getItemPosition());
        view.setAmusementFeedActionsListener(this);
        // CommentListener has no fields, so a fresh instance for each bind behaves the same as a
        // shared one.
        view.setAmusementFeedCommentListener(new CommentListener());
        view.setPhotoOnLongClickListener(new ImageGridViewLinearLayout.ItemLongClickListener() {
            @Override
            public void onItemLongClick(View v) {
                // Reporting is offered only for feeds that are not local queued ones (isFake
                // false), since the report is filed by feedId.
                if (!feedBean.isFake) {
                    DialogUtil.showListDialog(activity, R.array.class_feed_report, new DialogUtil.DialogItemListener() {
                        @Override
                        public void onItemClick(CharSequence text, int which) {
                            ReportActivity.start(activity, feedBean.feedId);
                        }
                    });
                }
            }
        });
    }

    @Override
    public void onLike(final TextView likeButton, final AmusementFeedView feedView) {
        Feed feed = feedView.getFeedData().feed;
        // The operation follows the current flag: a liked feed sends Unlike, anything else sends
        // Like. The view toggles its own state only after the server succeeds, and performAction
        // only makes the button clickable again on failure.
        performAction(feed.isLiked ? FeedOperation.Unlike : FeedOperation.Like, feed.feedId, likeButton, new Action1<PostFeedActionRsp>() {
            @Override
            public void call(PostFeedActionRsp rsp) {
                feedView.toggleLike(likeButton);
            }
        });
    }

    @Override
    public void onCollect(final TextView collectButton, final AmusementFeedView feedView) {
        Feed feed = feedView.getFeedData().feed;
        // Same pattern as liking: Collect or UnCollect is chosen by isCollected, and the view
        // toggles only on success.
        performAction(feed.isCollected ? FeedOperation.UnCollect : FeedOperation.Collect, feed.feedId, collectButton, new Action1<PostFeedActionRsp>() {
            @Override
            public void call(PostFeedActionRsp rsp) {
                feedView.toggleCollect(collectButton);
            }
        });
    }

    @Override
    public void onDelete(final AmusementFeedView feedView) {
        DialogUtil.showConfirmDialog(activity, "确定删除吗？", new DialogUtil.DialogCallback() {
            @Override
            public void onConfirm() {
                final AmusementFeedBean bean = feedView.getFeedData();
                // A fake feed exists only as a local task, so its task is dropped and the feed is
                // removed with no server call. A real feed is removed only after DeleteFeed
                // succeeds.
                if (bean.isFake) {
                    FeedTaskManager.getInstance().deleteTask(bean.fakeFeed.taskId);
                    removeFeed(bean);
                } else {
                    // There is no button to restore here, so a failed delete leaves the list
                    // unchanged and shows nothing.
                    performAction(FeedOperation.DeleteFeed, bean.feedId, null, new Action1<PostFeedActionRsp>() {
                        @Override
                        public void call(PostFeedActionRsp rsp) {
                            removeFeed(bean);
                        }
                    });
                }
            }

            @Override
            public void onCancel() {
            }
        });
    }

    @Override
    public void onRetry(AmusementFeedBean feedBean) {
        // Clears the failure flag before resending. Feed type 2 is republished through
        // publishActivity with the whole bean, while other types rerun the stored task by its
        // taskId.
        feedBean.fakeFeed.failed = false;
        if (feedBean.feedType == 2) {
            FeedTaskManager.getInstance().publishActivity(feedBean);
        } else {
            FeedTaskManager.getInstance().postTaskById(feedBean.fakeFeed.taskId);
        }
    }

    /**
     * Drops the bean from the in-memory list and redraws, switching to the empty child if nothing
     * is left. It then deletes the database row. A database error is only printed, so the table
     * can still hold a feed the list no longer shows.
     */
    private void removeFeed(AmusementFeedBean bean) {
        feedList.remove(bean);
        recyclerHelper.notifyDataSetChanged();
        updateEmptyState();
        try {
            DatabaseHelper.getCurrentHelper().getDao(AmusementFeedBean.class).delete(bean);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * 失败时恢复按钮可点击
     */
    private void performAction(FeedOperation operation, long targetId, final TextView button, Action1<PostFeedActionRsp> onSuccess) {
        // Composed with the fragment's bindToLifecycle. Success goes straight to onSuccess, and
        // failure shows no message and only makes the button clickable again when one was given.
        NetworkManager.getInstance().postFeedAction(operation, targetId)
                .compose(this.<PostFeedActionRsp>bindToLifecycle())
                .subscribe(onSuccess, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        if (button != null) {
                            button.setClickable(true);
                        }
                    }
                });
    }
}
