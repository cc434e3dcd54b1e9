/*
 * Header for a vote activity that fills the banner, topic, expandable description, optional audio
 * clip, participant and voter counts, and a countdown from the Amusement model. It shows either a
 * join button or a row of my-vote and invite buttons. The base constructor inflates the layout
 * before init looks up the child views. bindData chooses the countdown and button state by
 * comparing the start and end times with the model's server time, and onJoined flips the buttons
 * locally after a join.
 */
package com.qualatec.cloudcampus.module.feed.activities.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qualatec.cloudcampus.R;
import com.qualatec.cloudcampus.image.ImageLoaderUtils;
import com.qualatec.cloudcampus.util.SpanUtils;
import com.qualatec.cloudcampus.media.PlayProgressBar;
import com.qualatec.cloudcampus.view.ExpandableTextView;
import com.qualatec.framework.util.DateUtils;
import com.qualatec.common.util.StringUtils;
import com.qualatec.thrift.cloudcampus.Audio;

/** 投票视图 */

public class VoteView extends AmusementView {

    private ImageView bannerImage;
    private TextView topicText;
    private TextView retainTimeText;//剩余时间
    private TextView joinPeopleNumText;//参与人数
    private PlayProgressBar audioProgressBar;
    private TextView votedPeopleNumText;//已投票人数
    private ExpandableTextView expandTextView;
    private TextView expandableText;
    private TextView joinButton;
    private LinearLayout buttonsLayout;
    private TextView votedInfoText;//查看我的投票
    private TextView inviteText;//邀请拉票

    private VoteListener listener;

    public VoteView(Context context) {
        super(context);
        init(context);
    }

    public VoteView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public VoteView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Relies on the base constructor having already inflated amusement_detail_head_view_v3 into
     * this view, so these lookups only work after super returns.
     */
    private void init(Context context) {
        bannerImage = (ImageView) findViewById(R.id.vote_banner_img);
        topicText = (TextView) findViewById(R.id.vote_topic);
        retainTimeText = (TextView) findViewById(R.id.vote_retain_time);
        joinPeopleNumText = (TextView) findViewById(R.id.vote_join_people_num);
        votedPeopleNumText = (TextView) findViewById(R.id.voted_people_num);
        expandTextView = (ExpandableTextView) findViewById(R.id.expand_text_view);
        expandableText = (TextView) findViewById(R.id.expandable_text);

        joinButton = (TextView) findViewById(R.id.vote_join);
        joinButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click made before a listener is set is ignored and is not reported to
                // statistics.
                if (listener != null) {

                    com.qualatec.cloudcampus.module.report.StatEvent.VOTEACTIVITYDETAIL_JOIN_BTN.reportEvent();
                    listener.onJoinClick();
                }
            }
        });

        buttonsLayout = (LinearLayout) findViewById(R.id.vote_btns_layout);

        votedInfoText = (TextView) findViewById(R.id.voted_info);
        votedInfoText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both the my-vote and invite buttons act only when the user has an entry in this
                // vote, shown by a non-zero myFeedId, and a listener is set.
                if (amusement.myFeedId != 0 && listener != null) {
                    com.qualatec.cloudcampus.module.report.StatEvent.VOTEACTIVITYDETAIL_MYDETAIL_BTN.reportEvent();
                    listener.onMyDetailClick();
                }
            }
        });
        inviteText = (TextView) findViewById(R.id.vote_invite);
        inviteText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (amusement.myFeedId != 0 && listener != null) {
                    listener.onInviteClick();
                }
            }
        });

        audioProgressBar = (PlayProgressBar) findViewById(R.id.vote_topic_audio);
    }

    @Override
    protected void inflateLayout(Context context) {
        // attachToRoot is true, so the inflated layout becomes this view's children with no extra
        // addView.
        LayoutInflater.from(context).inflate(R.layout.amusement_detail_head_view_v3, this, true);
    }

    @Override
    protected void bindData() {
        if (amusement == null)
            return;

        // Vote not started yet: the countdown shows the time until the start. For example,
        // startTime 1000 and server time 400 pass 600 to formatDuration. The button state is left
        // unchanged in this branch.
        if (amusement.startTime - amusement.curSeverTimeStamp > 0) {
            retainTimeText.setVisibility(VISIBLE);
            retainTimeText.setText(getResources().getString(R.string.start_time,
                    DateUtils.formatDuration(amusement.startTime - amusement.curSeverTimeStamp)));
        } else if (amusement.endTime > 0) {
            // An end time is set. The vote is running while the end is still after the server
            // time, and finished otherwise.
            retainTimeText.setVisibility(VISIBLE);
            long lastTimeStamp = amusement.endTime - amusement.curSeverTimeStamp;
            if (lastTimeStamp > 0) {
                updateButtonState();
                retainTimeText.setText(String.format(getResources().getString(R.string.amusement_retain_time),
                        DateUtils.formatDuration(lastTimeStamp)));
            } else {
                retainTimeText.setText("已结束");
                if (amusement.myFeedId != 0) {//显示分享按钮
                    // After the end, only a user with an entry gets the buttons row, and the
                    // invite button is relabelled to share the ranking. For other users the
                    // buttons keep their current state.
                    joinButton.setVisibility(GONE);
                    buttonsLayout.setVisibility(VISIBLE);
                    inviteText.setText(R.string.share_my_ranking);
                }
            }
        } else {
            // No end time: the countdown is hidden, and the participant count gets new
            // wrap-content params with zero margins.
            updateButtonState();
            retainTimeText.setVisibility(GONE);
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.setMargins(0, 0, 0, 0);
            joinPeopleNumText.setLayoutParams(params);
        }

        // Each count is concatenated with an empty string so that it reaches the format string as
        // text.
        joinPeopleNumText.setText(getResources().getString(R.string.vote_join_people_num, amusement.candidateCount + ""));
        votedPeopleNumText.setText(getResources().getString(R.string.voted_people_num, amusement.voteUserCount + ""));

        // When there is no photo URL, a placeholder banner drawable is shown.
        if (StringUtils.isNotEmpty(amusement.getPhotoURL())) {
            ImageLoaderUtils.loadImage(amusement.getPhotoURL(), bannerImage);
        } else {
            bannerImage.setImageDrawable(getResources().getDrawable(R.drawable.amusement_banner_loading));
        }
        //活动主题
        String topic = amusement.actName;
        topicText.setText(topic);

        //活动内容
        String content = amusement.content == null ? "" : amusement.content.getText();
        // A null content object shows as an empty description. The base class's expandedStates is
        // passed with position 0.
        expandTextView.setText(content, expandedStates, 0);

        // This runs after setText so the link spans are applied to the text just set.
        SpanUtils.linkify(expandableText);

        Audio audio = amusement.getAudio();
        // Audio with a null URL is treated the same as no audio and hides the bar.
        if (audio != null && audio.getAudioURL() != null) {
            audioProgressBar.setVisibility(VISIBLE);
            audioProgressBar.setSource(audio.getAudioURL(), false);
            audioProgressBar.setDuring(audio.getDuration());
        } else {
            audioProgressBar.setVisibility(GONE);
        }
    }

    private void updateButtonState() {
        // Only candidate votes change the buttons. When isCandidate is false, both the join button
        // and the buttons row stay as they were.
        if (amusement.isCandidate) {
            //已参与，邀请拉票
            if (amusement.myFeedId != 0 || hasJoined) {
                joinButton.setVisibility(GONE);
                buttonsLayout.setVisibility(VISIBLE);
                inviteText.setText(R.string.invite_friends_to_vote);
            } else {//未参与，可以参加
                buttonsLayout.setVisibility(GONE);
                joinButton.setVisibility(VISIBLE);
            }
        }
    }

    @Override
    public void onJoined() {
        // Records the join so that later bindData calls keep showing the buttons row. The invite
        // label is not changed here.
        hasJoined = true;
        joinButton.setVisibility(GONE);
        buttonsLayout.setVisibility(VISIBLE);
    }

    public void setOnClicksListener(VoteListener listener) {
        this.listener = listener;
    }

    public interface VoteListener {
        void onJoinClick();

        void onMyDetailClick();

        void onInviteClick();
    }
}
