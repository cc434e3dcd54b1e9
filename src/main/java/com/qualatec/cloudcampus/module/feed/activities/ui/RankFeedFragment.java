/*
 * Shows the feeds of a ranking-style vote activity as rows in a list, one row per
 * AmusementFeedBean. It overrides hooks of BaseAmusementFragment: getLayoutId picks the row
 * layout, bindView fills a recycled row from a bean, and setEmptyText sets the empty-list message.
 * Each bind sets every optional part to visible or gone on both branches, because a reused holder
 * keeps whatever the previous bean left. Long-pressing the text offers copy or report, and tapping
 * the row opens VoteDetailActivity.
 */
package com.qualatec.cloudcampus.module.feed.activities.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.qualatec.base.util.ClipboardUtil;
import com.qualatec.common.util.DialogUtil;
import com.qualatec.common.util.StringUtils;
import com.qualatec.cloudcampus.R;
import com.qualatec.cloudcampus.player.AudioManager;
import com.qualatec.cloudcampus.media.PlayProgressBar;
import com.qualatec.cloudcampus.module.feed.ReportActivity;
import com.qualatec.cloudcampus.module.feed.bean.AmusementFeedBean;
import com.qualatec.cloudcampus.module.report.StatEvent;
import com.qualatec.cloudcampus.util.DensityUtil;
import com.qualatec.cloudcampus.util.SpanUtils;
import com.qualatec.cloudcampus.view.image.CircleUrlImageView;
import com.qualatec.cloudcampus.view.image.ImageSameSizeGridView;
import com.qualatec.cloudcampus.view.recycler.RecyclerViewHolder;
import com.qualatec.cloudcampus.view.ExpandableTextView;
import com.qualatec.cloudcampus.view.text.RichTextView;
import com.qualatec.thrift.cloudcampus.Audio;

import logging.core.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * 投票活动：点名次的活动详情
 */
public class RankFeedFragment extends BaseAmusementFragment {

    /**
     * Expand and collapse flags for the expandable text, keyed by row position. All rows share
     * this one map, so a row's state lasts longer than a single bind of its holder.
     */
    private final SparseBooleanArray expandedStates = new SparseBooleanArray();

    /**
     * The page number goes into the arguments Bundle, so Android restores it when it re-creates
     * the fragment.
     */
    public static RankFeedFragment newInstance(int fragmentPage) {

        RankFeedFragment fragment = new RankFeedFragment();

        Bundle bundle = new Bundle();
        bundle.putInt("key_fragment_page", fragmentPage);

        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.amusement_detail_vote_feed_ranking_item;
    }

    @Override
    protected void bindView(RecyclerViewHolder holder, final AmusementFeedBean bean) {
        // The rank number is wrapped in the Chinese ordinal pattern: a ranking of 2 shows as
        // "第2名".
        holder.setText(R.id.ranking_feed_rank, "第" + bean.feed.getRanking() + "名");
        ((CircleUrlImageView) holder.getView(R.id.ranking_feed_icon)).setUrl(bean.feed.getUser().getAvatarURL());
        holder.setText(R.id.ranking_feed_name, bean.feed.getUser().getNickName());

        // 角色标签
        String tag = bean.feed.getUser().getTag();
        TextView tagView = (TextView) holder.getView(R.id.ranking_feed_tag_view);
        if (StringUtils.isNotEmpty(tag)) {
            tagView.setVisibility(View.VISIBLE);
            tagView.setText(tag);
            // setTextSize(float) reads its value as sp, so 28 px is converted first to keep the
            // tag at 28 pixels on any screen density.
            tagView.setTextSize(DensityUtil.px2sp(28.0f));
        } else {
            tagView.setVisibility(View.GONE);
        }

        // A null scope gives an empty string, which clears school text left over from a recycled
        // row.
        holder.setText(R.id.ranking_feed_school, bean.feed.getScope() != null ? bean.feed.getScope().getText() : "");

        // Concatenating with "" turns the long vote count into text, so 15 votes shows as "15".
        holder.setText(R.id.ranking_feed_votes, "" + bean.feed.getVotes());

        // 内容
        String feedContent = "";
        // feedContent stays empty when the content object is null or its text is empty, and the
        // text block is then hidden.
        if (bean.feed.content != null && !TextUtils.isEmpty(bean.feed.content.getText())) {
            feedContent = bean.feed.content.getText();
        }
        ExpandableTextView expandView = (ExpandableTextView) holder.getView(R.id.expand_text_view);
        final RichTextView richText = (RichTextView) holder.getView(R.id.expandable_text);

        if (!StringUtils.isEmpty(feedContent)) {
            // Passing the shared state map and the row position lets the view restore its own
            // expanded or collapsed state.
            expandView.setText(feedContent, expandedStates, holder.getItemPosition());
            richText.setGravity(Gravity.CENTER_VERTICAL);
            expandView.setVisibility(View.VISIBLE);
            // 监听文本的长按事件
            richText.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // The dialog item index decides the action: 0 copies the shown text to the
                    // clipboard, and 1 opens the report screen for this feed's id.
                    DialogUtil.showListDialog(activity, R.array.class_feed_dialog_copy, new DialogUtil.DialogItemListener() {
                        @Override
                        public void onItemClick(CharSequence text, int which) {
                            switch (which) {
                                // 0:拷贝
                                case 0: {
                                    Logger.debug("copy: " + richText.getText().toString());
                                    ClipboardUtil.copy(richText.getText().toString());
                                    break;
                                }
                                // 1:投诉
                                case 1: {
                                    ReportActivity.start(activity, bean.feed.getFeedId());
                                    break;
                                }
                                default:
                                    break;
                            }
                        }
                    });
                    // Returning true tells Android the long press was handled.
                    return true;
                }
            });
            // Linkify runs after setText so that it works on the text that is actually shown.
            SpanUtils.linkify(richText);
        } else {
            expandView.setVisibility(View.GONE);
        }

        // 图片
        final List<String> photoList = bean.feed.getPhotoList();
        if (!StringUtils.isEmpty(photoList)) {
            holder.getView(R.id.ranking_feed_photos_layout).setVisibility(View.VISIBLE);
            ImageSameSizeGridView photoGrid = (ImageSameSizeGridView) holder.getView(R.id.ranking_feed_photos);
            ArrayList<String> photoUrls = new ArrayList<>();

            // At most three photos are shown. With 5 photos, the first three are passed on and the
            // "more" marker is visible. With 2 photos, both are shown and the marker stays
            // INVISIBLE, so it still takes up its space in the layout.
            if (photoList.size() >= 3) {
                (holder.getView(R.id.ranking_feed_more)).setVisibility(View.VISIBLE);
                photoUrls.addAll(photoList.subList(0, 3));
            } else {
                (holder.getView(R.id.ranking_feed_more)).setVisibility(View.INVISIBLE);
                photoUrls.addAll(photoList);
            }

            photoGrid.setImageUrls(photoUrls);
        } else {
            (holder.getView(R.id.ranking_feed_photos_layout)).setVisibility(View.GONE);
        }

        // 声音
        Audio audio = bean.feed.getAudio();
        PlayProgressBar bar = (PlayProgressBar) holder.getView(R.id.ranking_feed_audio);
        // The player bar appears only when the feed has audio, and it gets that audio's duration
        // and URL.
        if (audio != null) {
            bar.setVisibility(View.VISIBLE);
            bar.setDuring(audio.getDuration());
            bar.setSource(audio.getAudioURL(), false);
        } else {
            bar.setVisibility(View.GONE);
        }

        // 设置条目点击
        holder.getItemView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The click is reported, and the shared AudioManager is released before the detail
                // screen opens. The detail screen receives the bean's feedId.
                StatEvent.VOTEACTIVITYDETAIL_FEED_CLICKED.putParam("title", "Rank").report();
                AudioManager.getInstance().release();
                Intent intent = new Intent();
                intent.setClass(activity, VoteDetailActivity.class);
                intent.putExtra("feedId", bean.feedId);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void setEmptyText() {
        // Uses the rank-specific message when there are no feeds.
        noneFeedTv.setText(R.string.none_amusement_feed_rank);
    }
}
