/*
 * Shows the feeds of a vote activity, with a row layout chosen by the fragment's page number.
 * bindView gives each row to an AmusementFeedView and attaches listeners for voting, comments,
 * photo reports, item clicks and deletion. Beans marked isFake get no photo-report dialog and no
 * click-through. A vote request runs off the main thread, and its result updates the bean and the
 * row's views on the main thread. Deleting a feed removes it from the list data, then from the
 * local database.
 */
package com.qualatec.cloudcampus.module.feed.activities.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.qualatec.common.util.DialogUtil;
import com.qualatec.cloudcampus.R;
import com.qualatec.cloudcampus.player.AudioManager;
import com.qualatec.cloudcampus.data.DatabaseHelper;
import com.qualatec.cloudcampus.module.feed.ReportActivity;
import com.qualatec.cloudcampus.module.feed.activities.listener.AmusementVoteFeedActionsListener;
import com.qualatec.cloudcampus.module.feed.activities.listener.AmusementVoteFeedDeleteListener;
import com.qualatec.cloudcampus.module.feed.activities.view.AmusementFeedView;
import com.qualatec.cloudcampus.module.feed.bean.AmusementFeedBean;
import com.qualatec.cloudcampus.module.feed.task.FeedTaskManager;
import com.qualatec.cloudcampus.module.report.StatEvent;
import com.qualatec.cloudcampus.net.NetworkManager;
import com.qualatec.cloudcampus.view.image.ImageGridViewLinearLayout;
import com.qualatec.cloudcampus.view.recycler.RecyclerViewHolder;
import com.qualatec.thrift.cloudcampus.FeedOperation;
import com.qualatec.thrift.cloudcampus.PostFeedActionRsp;

import java.sql.SQLException;

import logging.core.Logger;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * 投票活动的活动详情
 */
public class VoteFeedFragment extends BaseAmusementFragment {

    public static VoteFeedFragment newInstance(int fragmentPage) {

        VoteFeedFragment fragment = new VoteFeedFragment();

        Bundle bundle = new Bundle();
        bundle.putInt("key_fragment_page", fragmentPage);

        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        // The page number selects the row layout: page 2 uses item_1, page 3 uses item_2, and any
        // other page uses item_0.
        if (fragmentPage == 2) return R.layout.amusement_detail_vote_feed_item_1;
        if (fragmentPage == 3) return R.layout.amusement_detail_vote_feed_item_2;
        return R.layout.amusement_detail_vote_feed_item_0;
    }

    @Override
    protected void bindView(RecyclerViewHolder holder, final AmusementFeedBean feedBean) {
        AmusementFeedView view = (AmusementFeedView) holder.getView(R.id.amusement_feed_view);
        // The view binds the bean itself. The item position is passed along with it.
        view.setVoteFeed(feedBean, holder.getItemPosition());
        view.setAmusementVoteFeedActionsListener(new VoteFeedFragment.VoteActionListener());
        // 评论
        view.setAmusementFeedCommentListener(new CommentListener());

        // 长按图片:投诉
        view.setPhotoOnLongClickListener(new ImageGridViewLinearLayout.ItemLongClickListener() {
            @Override
            public void onItemLongClick(View view) {
                // Fake beans ignore the long press, so no report dialog opens for them.
                if (!feedBean.isFake) {
                    DialogUtil.showListDialog(activity, R.array.class_feed_report, new DialogUtil.DialogItemListener() {
                        @Override
                        public void onItemClick(CharSequence text, int which) {
                            // The item index is ignored, so any choice in the dialog opens the
                            // report screen.
                            ReportActivity.start(activity, feedBean.feedId);
                        }
                    });
                }
            }
        });

        // 设置条目点击
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fake beans do not open the detail screen. For real beans, shared audio is
                // released and the click is reported before VoteDetailActivity starts.
                if(!feedBean.isFake){
                    // 条目点击跳转
                    AudioManager.getInstance().release();
                    StatEvent.VOTEACTIVITYDETAIL_FEED_CLICKED.putParam("title", "vote").report();
                    Intent intent = new Intent();
                    intent.setClass(activity, VoteDetailActivity.class);
                    intent.putExtra("feedId", feedBean.feedId);
                    startActivity(intent);
                }
            }
        });

        view.setAmusementVoteFeedDeleteListener(new AmusementVoteFeedDeleteListener() {
            @Override
            public void onDelete(AmusementFeedView feedView) {
                // 删除选择
                DialogUtil.showConfirmDialog(activity, "确定删除吗？", new DialogUtil.DialogCallback(){
                    @Override
                    public void onConfirm() {
                        // 从数据源删除item
                        VoteFeedFragment.this.dataSource.remove(feedBean);
                        VoteFeedFragment.this.recyclerHelper.loadState.hasMore = false;
                        VoteFeedFragment.this.recyclerHelper.notifyDataSetChanged();
                        if(VoteFeedFragment.this.feedList.size() == 0){
                            mViewFlipper.setDisplayedChild(2);
                        }
                        // 删除本地数据库
                        try {
                            // If the database delete fails, the SQLException is only printed. The
                            // row is already gone from the list by then.
                            DatabaseHelper.getInstance().getDao(AmusementFeedBean.class).delete(feedBean);
                        } catch (SQLException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onCancel() {

                    }
                });
            }
        });
    }

    @Override
    public boolean isCacheEnabled() {
        // Returning true turns on caching for this fragment in the base class.
        return true;
    }

    @Override
    protected void lazyLoad() {
        // Loading starts only when the fragment is both visible and prepared. isLoaded is set
        // before loadData(true) runs.
        if(isVisibleToUser && isPrepared) {
            isLoaded = true;
            loadData(true);
        }
    }

    @Override
    protected void setEmptyText() {
        // Pages 2 and 3 show the "no people" message. Other pages keep the base message.
        if (fragmentPage == 2 || fragmentPage == 3) {
            noneFeedTv.setText(R.string.none_people_in_amusement_feed_rank);
        } else {
            super.setEmptyText();
        }
    }

    /**
     * Handles vote and resend requests coming from a row's AmusementFeedView.
     */
    class VoteActionListener implements AmusementVoteFeedActionsListener {

        @Override
        public void onVote(final TextView voteButton, final TextView votesText, final AmusementFeedView feedView) {
            // The button stays disabled while the request runs, so repeated taps cannot send
            // duplicate votes. It is turned back on only when the request fails. After success it
            // stays off and shows the voted text.
            voteButton.setEnabled(false);
            // The request runs on a new thread, and both callbacks run on the main thread because
            // they change views.
            NetworkManager.getInstance().postFeedAction(FeedOperation.Vote, feedView.getFeedData().feedId)
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<PostFeedActionRsp>() {
                        @Override
                        public void call(PostFeedActionRsp postFeedActionRsp) {
                            Logger.debug("vote success");
                            // The count is raised locally and is not taken from the response: 9
                            // votes becomes 10, the bean is marked voted, and the label is rebuilt
                            // from the new value.
                            long votes = feedView.getFeedData().feed.getVotes() + 1;
                            feedView.getFeedData().feed.setVotes(votes);
                            feedView.getFeedData().feed.setIsVoted(true);
                            votesText.setText(getString(R.string.total_voted_num, "" + votes));
                            voteButton.setText(R.string.voted);
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            Logger.error(Log.getStackTraceString(throwable));
                            voteButton.setEnabled(true);
                        }
                    });
        }

        @Override
        public void submitFeed(AmusementFeedBean data) {
            // 重新发送
            if(data.feedType == 2){
                // A feed of type 2 is republished as a whole bean. Other types are resent by the
                // task id of their fake feed.
                FeedTaskManager.getInstance().publishActivity(data);
            }else{
                FeedTaskManager.getInstance().postTaskById(data.fakeFeed.taskId);
            }
            // The failed flag is cleared right after the resend is handed off, without waiting for
            // it to finish.
            data.fakeFeed.failed = false;
        }
    }
}
