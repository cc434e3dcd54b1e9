/*
 * Loads one voting feed by id and shows it in an AmusementFeedView that supports voting and
 * comments. The view stays hidden until the feed arrives. The activity then registers itself as
 * the vote listener and a BaseAmusementFragment.CommentListener for comments. A successful vote
 * updates the bean's vote count and voted flag locally instead of reloading the feed.
 */
package com.qualatec.cloudcampus.module.feed.activities.ui;

import android.view.View;
import android.widget.TextView;

import butterknife.Bind;

import com.qualatec.cloudcampus.R;
import com.qualatec.cloudcampus.module.feed.activities.listener.AmusementVoteFeedActionsListener;
import com.qualatec.cloudcampus.module.feed.activities.view.AmusementFeedView;
import com.qualatec.cloudcampus.module.feed.bean.AmusementFeedBean;
import com.qualatec.cloudcampus.net.NetworkManager;
import com.qualatec.cloudcampus.ui.base.TitleBarActivity;
import com.qualatec.common.util.ToastUtil;
import com.qualatec.thrift.cloudcampus.FeedOperation;
import com.qualatec.thrift.cloudcampus.GetFeedRsp;
import com.qualatec.thrift.cloudcampus.PostFeedActionRsp;

import rx.functions.Action1;

/**
 * 投票活动中的一条投稿（路由 votingFeed，extra "feedId" 为 long 或字符串），可投票、评论
 */
public class VoteDetailActivity extends TitleBarActivity implements AmusementVoteFeedActionsListener {

    @Bind(R.id.amusement_feed_view)
    AmusementFeedView feedView;

    @Override
    public void onInitTitle() {
        setBackBtn();
        setTitleID(R.string.feed_detail_title);
    }

    @Override
    public int getContentView() {
        return R.layout.activity_vote_detail;
    }

    @Override
    public void onInitView() {
        super.onInitView();
        // The id may come as a long or as a string extra, and the string is read only when the
        // long is missing or 0. Long.decode accepts decimal, "0x" hex or leading-zero octal, so
        // "0x1F" gives 31, and it throws NumberFormatException on other text.
        long feedId = getIntent().getLongExtra("feedId", 0);
        if (feedId == 0 && getIntent().getStringExtra("feedId") != null) {
            feedId = Long.decode(getIntent().getStringExtra("feedId"));
        }
        // On an error or a null feed the view simply stays hidden.
        feedView.setVisibility(View.GONE);
        NetworkManager.getInstance().sendLongCallbackRequest(new NetworkManager.ResponseCallback<GetFeedRsp>() {
            @Override
            public void onSuccess(GetFeedRsp rsp) {
                if (rsp == null || rsp.feed == null) {
                    return;
                }
                // The listeners are attached after setVoteFeed has filled the view.
                feedView.setVoteFeed(AmusementFeedBean.fromFeed(rsp.feed, 0), 0);
                feedView.setAmusementVoteFeedActionsListener(VoteDetailActivity.this);
                feedView.setAmusementFeedCommentListener(new BaseAmusementFragment.CommentListener());
                feedView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onError(String msg, int code) {
                ToastUtil.show(msg);
            }
        }, feedId);
    }

    @Override
    public void onVote(final TextView voteButton, final TextView votesText, final AmusementFeedView view) {
        // Stays disabled after a successful vote while the text changes to "voted". It is
        // re-enabled only on failure.
        voteButton.setEnabled(false);
        NetworkManager.getInstance().postFeedAction(FeedOperation.Vote, view.getFeedData().feedId)
                .subscribe(new Action1<PostFeedActionRsp>() {
                    @Override
                    public void call(PostFeedActionRsp rsp) {
                        // The new count is computed locally from the bean rather than read from
                        // the response; for example, 12 votes become 13.
                        long votes = view.getFeedData().feed.getVotes() + 1;
                        view.getFeedData().feed.setVotes(votes);
                        view.getFeedData().feed.setIsVoted(true);
                        votesText.setText(getString(R.string.total_voted_num, "" + votes));
                        voteButton.setText(R.string.voted);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        voteButton.setEnabled(true);
                        ToastUtil.show(throwable.getMessage());
                    }
                });
    }

    @Override
    public void submitFeed(AmusementFeedBean feedBean) {
    }
}
