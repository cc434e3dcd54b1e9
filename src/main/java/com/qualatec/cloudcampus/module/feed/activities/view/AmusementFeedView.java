/*
 * Renders one feed card, either an ordinary post or a vote entry. The layout is inflated once, and
 * styled attributes read before initViews decide which action rows and chat section are shown and
 * bound. A caller binds data with setFeed or setVoteFeed, which copy fields from either a server
 * Feed or a locally held FakeFeed into the header, text, photo grid, audio player, like row and
 * comment list. Every clickable child goes through one shared click handler that dispatches on
 * view id and forwards likes, collects, comments, deletes, retries and votes to listener
 * interfaces set by the caller. Public methods such as toggleLike, toggleCollect, addComment,
 * removeComment and markVoteEnded let outside code apply results by changing the bound Feed in
 * place and refreshing only the affected views.
 */
package com.qualatec.cloudcampus.module.feed.activities.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.qualatec.base.util.ClipboardUtil;
import com.qualatec.common.util.DialogUtil;
import com.qualatec.common.util.StringUtils;
import com.qualatec.framework.util.DateUtils;
import com.qualatec.appframework.util.DebugConfig;
import com.qualatec.common.util.ToastUtil;
import com.qualatec.cloudcampus.R;
import com.qualatec.cloudcampus.account.AccountManager;
import com.qualatec.cloudcampus.data.DatabaseHelper;
import com.qualatec.cloudcampus.media.PlayProgressBar;
import com.qualatec.cloudcampus.module.feed.CommentInput;
import com.qualatec.cloudcampus.module.feed.ReportActivity;
import com.qualatec.cloudcampus.module.feed.activities.listener.AmusementFeedActionsListener;
import com.qualatec.cloudcampus.module.feed.activities.listener.AmusementFeedCommentListener;
import com.qualatec.cloudcampus.module.feed.activities.listener.AmusementVoteActionsListener;
import com.qualatec.cloudcampus.module.feed.activities.listener.AmusementVoteDeleteListener;
import com.qualatec.cloudcampus.module.feed.bean.AmusementFeedBean;
import com.qualatec.cloudcampus.module.feed.bean.FakeFeed;
import com.qualatec.cloudcampus.module.feed.classfeed.ClassFeedListener;
import com.qualatec.cloudcampus.module.report.StatEvent;
import com.qualatec.cloudcampus.ui.ActivityNavigator;
import com.qualatec.cloudcampus.util.DensityUtil;
import com.qualatec.cloudcampus.util.SpanUtils;
import com.qualatec.cloudcampus.util.UserDisplayUtils;
import com.qualatec.cloudcampus.view.image.CircleUrlImageView;
import com.qualatec.cloudcampus.view.image.ImageGridViewLinearLayout;
import com.qualatec.cloudcampus.view.image.ImageSquareGridView;
import com.qualatec.cloudcampus.view.ExpandableTextView;
import com.qualatec.cloudcampus.view.text.RichTextView;
import com.qualatec.thrift.cloudcampus.Audio;
import com.qualatec.thrift.cloudcampus.Comment;
import com.qualatec.thrift.cloudcampus.Feed;
import com.qualatec.thrift.cloudcampus.LinkText;
import com.qualatec.thrift.cloudcampus.UserInfo;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import logging.core.Logger;

public class AmusementFeedView extends LinearLayout {
    private RichTextView richContent;
    private com.qualatec.cloudcampus.view.image.ImageSquareGridView photoGrid;
    private TextView retryBtn;
    private TextView roleText;

    protected ClassFeedListener classFeedListener;
    private Context context;

    private TextView replyBtn;
    private AmusementFeedActionsListener actionsListener;
    private TextView deleteBtn;
    private TextView likeBtn;
    private TextView collectionBtn;
    private CommentInput commentInput;
    private AmusementFeedBean feedBean;
    private FrameLayout likeLayout;
    private LinearLayout replyLayout;
    private LinearLayout chatLayout;
    private LinearLayout commentContainer;
    private TextView showMoreBtn;
    private View normalActions;
    private View voteActions;

    /**
     * Values of the first styled attribute: TYPE_AMUSEMENT shows the like, collect and delete row,
     * TYPE_VOTE shows the vote row, and any other value shows neither.
     */
    private static final int TYPE_AMUSEMENT = 0;
    private static final int TYPE_VOTE = 1;
    private int feedType;

    /**
     * When false, the chat section stays hidden and its children (like row, like names, comment
     * container, show-more button, comment input) are never looked up, so those fields stay null.
     */
    private boolean showChat;

    private AmusementVoteActionsListener voteListener;
    /**
     * Read once in the XML constructor or set by markVoteEnded; while true, setVoteFeed leaves the
     * vote button and the vote count as initViews or markVoteEnded left them.
     */
    private boolean voteEnded;
    private TextView voteBtn;
    private TextView votedCount;

    private LinearLayout voteLayout;
    private LinearLayout voteRetryLayout;
    private TextView rankText;

    /**
     * Checked on each reply, like and collect click; when true those clicks only show a toast, and
     * a tap on someone else's comment does nothing.
     */
    private boolean readOnly;

    /**
     * Values of the second styled attribute; with the default 0, setVoteFeed never makes the rank
     * label visible.
     */
    private static final int RANK_UP = 1;
    private static final int RANK_NUM = 2;
    private int rankMode;
    private PlayProgressBar audioPlayer;
    private AmusementFeedCommentListener commentListener;


    /**
     * Without an AttributeSet every flag keeps its Java default: amusement type, rank mode 0, and
     * showChat and showDivider false, so both the divider and the chat section end up hidden.
     */
    public AmusementFeedView(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    public AmusementFeedView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        // The attributes must be read before initViews, because initViews uses them to decide
        // which views are looked up and shown; indexes 0 to 4 are positions in the
        // AmusementFeedView styleable array.
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.AmusementFeedView, 0, 0);

        try {
            feedType = a.getInteger(0, 0);
            rankMode = a.getInteger(1, 0);
            showChat = a.getBoolean(2, true);
            voteEnded = a.getBoolean(3, false);
            showDivider = a.getBoolean(4, true);
        } finally {
            // Recycling in finally returns the TypedArray to the framework even if reading an
            // attribute throws.
            a.recycle();
        }

        initViews();
    }

    private ExpandableTextView contentText;
    private TextView nameText;
    private TextView timeText;
    private TextView schoolText;
    private boolean showDivider;
    /**
     * Passed with the list position to ExpandableTextView.setText, so the expandable text can keep
     * its state per position when this view is bound to other data.
     */
    final private SparseBooleanArray expandStates = new SparseBooleanArray();
    private int position;
    private CircleUrlImageView avatar;
    private TextView voteDeleteBtn;

    /**
     * Inflates with attachToRoot true, so the layout's views become children of this LinearLayout
     * and findViewById on this finds them. Fields for the action rows and chat section are
     * assigned only in the branch that shows them, so code that touches them must match the
     * configured type and showChat.
     */
    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.amusement_detail_feed_view, this, true);
        this.setClickable(true);
        setOrientation(VERTICAL);
        setBackgroundResource(R.color.white);
        setPadding(0, DensityUtil.dp2px(18.0F), 0, 0);

        if (!showDivider) {
            findViewById(R.id.amusement_feed_item_divider).setVisibility(GONE);
        }

        avatar = (CircleUrlImageView) findViewById(R.id.amusement_feed_fragment_icon);
        nameText = (TextView) findViewById(R.id.amusement_feed_fragment_name);
        roleText = (TextView) findViewById(R.id.user_info_role_des);
        timeText = (TextView) findViewById(R.id.amusement_feed_fragment_tv_time);
        schoolText = (TextView) findViewById(R.id.amusement_feed_school);
        rankText = (TextView) findViewById(R.id.right_symbol);
        contentText = (ExpandableTextView) findViewById(R.id.expand_text_view);
        richContent = (RichTextView) findViewById(R.id.expandable_text);
        photoGrid = (ImageSquareGridView) findViewById(R.id.amusement_feed_fragment_photos_stub);
        audioPlayer = (PlayProgressBar) findViewById(R.id.amusement_audio);

        normalActions = findViewById(R.id.normal_feed_actions_layout);
        if (feedType == TYPE_AMUSEMENT) {
            normalActions.setVisibility(VISIBLE);
            collectionBtn = (TextView) findViewById(R.id.amusement_feed_fragment_collection);
            likeBtn = (TextView) findViewById(R.id.amusement_feed_fragment_like);
            replyBtn = (TextView) findViewById(R.id.amusement_feed_fragment_reply);
            deleteBtn = (TextView) findViewById(R.id.amusement_feed_fragment_delete_btn);
            retryBtn = (TextView) findViewById(R.id.amusement_feed_retry);
        } else {
            normalActions.setVisibility(GONE);
        }

        voteActions = findViewById(R.id.vote_feed_actions_layout);
        if (feedType == TYPE_VOTE) {
            voteActions.setVisibility(VISIBLE);
            voteLayout = (LinearLayout) findViewById(R.id.vote_layout);
            voteBtn = (TextView) findViewById(R.id.vote_btn);
            setOnClickEvent(voteBtn);

            votedCount = (TextView) findViewById(R.id.voted_people_num);

            // In vote mode replyBtn points at the vote row's reply button, so setCommentCount
            // updates whichever reply button belongs to the configured type.
            replyBtn = (TextView) findViewById(R.id.vote_reply_btn);

            voteRetryLayout = (LinearLayout) findViewById(R.id.vote_feed_retry_layout);

            // An ended vote swaps the vote button for a delete button; the count is made INVISIBLE
            // rather than GONE so it still takes its space in the row.
            if (voteEnded) {
                voteBtn.setVisibility(GONE);
                votedCount.setVisibility(INVISIBLE);
                voteDeleteBtn = (TextView) findViewById(R.id.vote_delete_feed);
                voteDeleteBtn.setVisibility(VISIBLE);
                setOnClickEvent(voteDeleteBtn);
            }

        } else {
            voteActions.setVisibility(GONE);
        }

        chatLayout = (LinearLayout) findViewById(R.id.amusement_feed_fragment_chat_ll);
        if (showChat) {
            chatLayout.setVisibility(VISIBLE);
            likeLayout = (FrameLayout) findViewById(R.id.amusement_feed_fragment_like_ll);
            likeMember = (TextView) findViewById(R.id.amusement_feed_fragment_like_member);
            replyLayout = (LinearLayout) findViewById(R.id.amusement_feed_fragment_reply_ll);
            commentContainer = (LinearLayout) findViewById(R.id.classGroup_ll_chat);
            showMoreBtn = (TextView) findViewById(R.id.amusement_feed_fragment_show_more);
            // One input is created per view and reused for top-level comments and replies alike.
            commentInput = new CommentInput(context);
        } else {
            chatLayout.setVisibility(GONE);
        }

    }

    public void setAmusementFeedActionsListener(AmusementFeedActionsListener amusementFeedActionsListener) {
        this.actionsListener = amusementFeedActionsListener;
    }

    public void setAmusementFeedCommentListener(AmusementFeedCommentListener amusementFeedCommentListener) {
        this.commentListener = amusementFeedCommentListener;
    }

    public void setAmusementVoteFeedActionsListener(AmusementVoteActionsListener voteFeedActionsListener) {
        this.voteListener = voteFeedActionsListener;
    }

    private AmusementVoteDeleteListener voteDeleteListener;

    public void setAmusementVoteFeedDeleteListener(AmusementVoteDeleteListener voteDeleteListener) {
        this.voteDeleteListener = voteDeleteListener;
    }

    public AmusementFeedBean getFeedData() {
        return feedBean;
    }

    /**
     * Binds an ordinary post. It uses likeBtn, retryBtn, commentContainer, showMoreBtn and the
     * like rows without null checks, so it needs the amusement action row and the chat section. A
     * fake feed is a local post: header data come from it and from the current account, counters
     * stay at zero, and like and reply are unclickable. A real feed fills the counters, like names
     * and comments, and wires the click handlers.
     */
    public void setFeed(AmusementFeedBean feedBean, int position) {

        this.feedBean = feedBean;
        this.position = position;
        String tag;
        final String avatarUrl;
        final SpannableStringBuilder name;
        String time;
        String text = null;
        Feed feed =feedBean.feed;
        boolean isFake = feedBean.isFake;
        FakeFeed fakeFeed = feedBean.fakeFeed;
        String schoolName="";
        boolean failed = false;
        // On a missing Feed or FakeFeed nothing is reset, so the view keeps whatever it showed
        // before.
        if (isFake && fakeFeed == null) {
            Logger.debug("fakeFeed is null");
            return;
        } else if (!isFake && feed == null) {
            Logger.debug("Feed is null");
            return;
        }

        ArrayList<String> imgUrls = new ArrayList<>();
        // Clickability is restored first because an earlier fake binding of this same view turned
        // it off.
        replyBtn.setClickable(true);
        likeBtn.setClickable(true);
        List<UserInfo> likeList = null;
        boolean liked = false;
        boolean collected = false;
        List<Comment> commentList = null;
        long collectedCount = 0;
        if (isFake) {
            // A fake feed has no server user tag, so the current account's tag is shown and the
            // name links to the current user id.
            tag = AccountManager.getInstance().getCurrentUserInfo().tag;
            avatarUrl = fakeFeed.user.avatarURL;
            name = SpanUtils.makeUserClickable(context, fakeFeed.user.nickName, AccountManager.getInstance().getCurrentUserId());

            time = DateUtils.formatDate(fakeFeed.createTime);
            failed = fakeFeed.failed;
            replyBtn.setClickable(false);
            likeBtn.setClickable(false);
            if (fakeFeed.text != null && !TextUtils.isEmpty(fakeFeed.text.getText())) {
                text = fakeFeed.text.getText();
            }

            if (!StringUtils.isEmpty(fakeFeed.photoList)) {
                for (String path : fakeFeed.photoList) {
                    // Local paths are wrapped in the image loader's file scheme so the grid can
                    // load them the same way as remote URLs.
                    imgUrls.add(ImageDownloader.Scheme.FILE.wrap(path));
                }
            }
        } else {
            tag = feed.user.tag;
            avatarUrl = feed.user.avatarURL;
            name = SpanUtils.makeUserClickable(context, feed.user.nickName, feed.user.getUserId());
            time = DateUtils.formatDate(feed.getCreateTime());
            if (feed.scope != null) {
                schoolName=feed.scope.getText();
            }
            if (feed.content != null && !TextUtils.isEmpty(feed.content.getText())) {
                text = feed.content.getText();
            }
            if (StringUtils.isNotEmpty(feed.photoList)) {
                collectPhotos(feedBean, imgUrls);
            }

            liked = feed.isLiked;
            collected = feed.isCollected;
            likeList = feed.likeList;
            commentList = feed.commentList;
            collectedCount = feed.collectedCount;
        }
        if (StringUtils.isNotEmpty(tag)) {
            roleText.setVisibility(VISIBLE);
            roleText.setText(tag);
            // The size is set in pixels, converted from 28sp by DensityUtil.
            roleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtil.sp2px(28f));
        } else {
            roleText.setVisibility(GONE);
        }

        avatar.setUrl(avatarUrl);
        nameText.setText(name);
        timeText.setText(time);
        schoolText.setText(schoolName);
        if (!StringUtils.isEmpty(text)) {
            contentText.setText(text,expandStates,position);
            richContent.setGravity(Gravity.CENTER_VERTICAL);
            contentText.setVisibility(VISIBLE);
            // richContent is the inner text view of contentText. Its long press opens the item
            // menu, which uses the copy-only array because no Comment is tagged on it. linkify
            // turns links in the text into spans.
            setLongClickEvent(richContent);
            SpanUtils.linkify(richContent);
        } else {
            contentText.setVisibility(GONE);
        }

        if (!StringUtils.isEmpty(imgUrls)) {
            photoGrid.setVisibility(VISIBLE);
            photoGrid.setImageUrls(imgUrls);
        } else {
            photoGrid.setVisibility(GONE);
        }

        // Counters are written before the visibility logic; for a fake feed they show zero
        // collects and the empty like and comment labels.
        setCollectText(collectionBtn, collected, collectedCount);
        setLikeState(likeBtn, likeList, liked);
        setCommentCount(commentList);

        // The container is cleared on every bind so comment views from a previously bound feed do
        // not remain.
        commentContainer.removeAllViews();
        showMoreBtn.setVisibility(GONE);
        retryBtn.setVisibility(GONE);
        likeBtn.setVisibility(VISIBLE);
        replyBtn.setVisibility(VISIBLE);

        // A fake feed can only be deleted; a failed one also offers retry in place of like and
        // reply.
        if (isFake) {
            deleteBtn.setVisibility(VISIBLE);
            collectionBtn.setVisibility(GONE);
            chatLayout.setVisibility(GONE);
            if (failed) {
                likeBtn.setVisibility(GONE);
                replyBtn.setVisibility(GONE);
                retryBtn.setVisibility(VISIBLE);
                setOnClickEvent(retryBtn);
            }

        } else {
            // Own posts can be deleted but not collected, and other users' posts can be collected
            // but not deleted.
            boolean ownFeed = isOwnFeed(feedBean.feed);
            deleteBtn.setVisibility(ownFeed ? VISIBLE : GONE);
            collectionBtn.setVisibility(ownFeed ? GONE : VISIBLE);

            boolean hasLikeOrComment = hasItems(likeList) || hasItems(commentList);
            chatLayout.setVisibility(hasLikeOrComment ? VISIBLE : GONE);

            if (hasItems(likeList)) {
                likeLayout.setVisibility(VISIBLE);
                SpannableStringBuilder likeNames = buildLikeNames(feed.likeList);
                likeMember.setText(likeNames);
            } else {
                likeLayout.setVisibility(GONE);
            }

            if (hasItems(commentList)) {
                int commentNum = feed.commentList.size();
                replyLayout.setVisibility(VISIBLE);
                chatLayout.setVisibility(VISIBLE);
                commentContainer.removeAllViews();
                // Only the first 50 comments are shown until "show more" is tapped.
                if (feed.commentList.size() >= 50) {
                    // flagged is set by the show-more click, so once the user expanded this feed,
                    // a rebind shows every comment. Example: 120 comments, not flagged, give 50
                    // comment views plus the button; a list of exactly 50 also shows the button.
                    if (!feedBean.flagged) {
                        commentNum = 50;
                        showMoreBtn.setVisibility(VISIBLE);
                    }
                }

                setCommentContent(commentNum);
                // setOnClickListener replaces any earlier listener, so repeated binds do not stack
                // handlers.
                setOnClickEvent(showMoreBtn);
            } else {
                commentContainer.removeAllViews();
                replyLayout.setVisibility(GONE);
            }
        }

        // Fake feeds get no handlers for avatar, like, reply or collect; delete is wired for both
        // kinds.
        if (!isFake) {
            this.setFeedOnClickListener(avatar);
            setOnClickEvent(likeBtn);
            setOnClickEvent(replyBtn);
            setOnClickEvent(collectionBtn);
        }

        setOnClickEvent(deleteBtn);

        // In debug builds fake feeds get a gray background so they stand out from confirmed ones.
        if (DebugConfig.isDebug()) {
            setBackgroundColor(isFake ? Color.LTGRAY : Color.TRANSPARENT);
        }
    }

    /**
     * Binds a vote entry. It uses voteBtn, votedCount and the retry layouts without null checks,
     * so it needs the vote action row. Unlike setFeed it also shows audio and a rank label. For
     * real feeds it touches the comment views only inside showChat checks; a fake entry just hides
     * the chat layout.
     */
    public void setVoteFeed(AmusementFeedBean feedBean, int position) {

        this.feedBean = feedBean;
        this.position = position;
        String tag;
        final String avatarUrl;
        final SpannableStringBuilder name;
        String time;
        String text = null;
        Feed feed =feedBean.feed;
        boolean isFake = feedBean.isFake;
        FakeFeed fakeFeed = feedBean.fakeFeed;
        Audio audio;
        String schoolName="";

        if (isFake && fakeFeed == null) {
            Logger.debug("fakeFeed is null");
            return;
        } else if (!isFake && feed == null) {
            Logger.debug("Feed is null");
            return;
        }

        ArrayList<String> imgUrls = new ArrayList<>();
        List<Comment> commentList;

        if (isFake) {
            tag = AccountManager.getInstance().getCurrentUserInfo().tag;
            avatarUrl = fakeFeed.user.avatarURL;
            name = SpanUtils.makeUserClickable(context, fakeFeed.user.nickName, AccountManager.getInstance().getCurrentUserId());
            time = DateUtils.formatDate(fakeFeed.createTime);
            boolean failed = fakeFeed.failed;
            audio = fakeFeed.audio;

            chatLayout.setVisibility(GONE);
            replyBtn.setClickable(false);
            replyBtn.setText(context.getString(R.string.input_comment));
            voteBtn.setEnabled(true);
            voteBtn.setText(R.string.vote);
            String format = getResources().getString(R.string.total_voted_num, "0");
            // colorRange colors the text from index 3 up to the first occurrence of the marker
            // character in the formatted total, so the count must start at index 3 of the
            // total_voted_num text.
            votedCount.setText(SpanUtils.colorRange(format, 3, format.indexOf("票"), R.color.primary));

            if (failed) {
                voteLayout.setVisibility(INVISIBLE);
                voteRetryLayout.setVisibility(VISIBLE);
                // The retry and retry-delete buttons are looked up on demand, because initViews
                // keeps no fields for them.
                setOnClickEvent(findViewById(R.id.vote_feed_retry));
                setOnClickEvent(findViewById(R.id.vote_feed_retry_delete));
            } else {
                voteLayout.setVisibility(VISIBLE);
                voteRetryLayout.setVisibility(GONE);
            }

            if (fakeFeed.text != null && !TextUtils.isEmpty(fakeFeed.text.getText())) {
                text = fakeFeed.text.getText();
            }


            if (!StringUtils.isEmpty(fakeFeed.photoList)) {
                for (String path : fakeFeed.photoList) {
                    imgUrls.add(ImageDownloader.Scheme.FILE.wrap(path));
                }
            }

        } else {
            tag = feed.user.tag;
            avatarUrl = feed.user.avatarURL;
            name = SpanUtils.makeUserClickable(context, feed.user.nickName, feed.user.getUserId());
            time = DateUtils.formatDate(feed.getCreateTime());
            if (feed.scope != null) {
                schoolName=feed.scope.getText();
            }
            audio = feed.getAudio();

            if (feed.content != null && !TextUtils.isEmpty(feed.content.getText())) {
                text = feed.content.getText();
            }
            if (StringUtils.isNotEmpty(feed.photoList)) {
                collectPhotos(feedBean, imgUrls);
            }

            commentList = feed.commentList;


            voteRetryLayout.setVisibility(GONE);
            voteLayout.setVisibility(VISIBLE);
            // For an ended vote the button stays gone and the count invisible, as initViews or
            // markVoteEnded left them.
            if (!voteEnded) {
                if (feed.isVoted) {
                    voteBtn.setEnabled(false);
                    voteBtn.setText(R.string.voted);
                } else {
                    voteBtn.setEnabled(true);
                    voteBtn.setText(R.string.vote);
                }

                String format = getResources().getString(R.string.total_voted_num, "" + feed.getVotes());
                votedCount.setText(SpanUtils.colorRange(format, 3, format.indexOf("票"), R.color.primary));
            }

            setCommentCount(commentList);

            if (showChat) {
                commentContainer.removeAllViews();
                if (hasItems(commentList)) {
                    chatLayout.setVisibility(VISIBLE);
                    replyLayout.setVisibility(VISIBLE);
                    int commentNum = feed.commentList.size();
                    showMoreBtn.setVisibility(GONE);
                    // Only the first 50 comments are shown until "show more" is tapped.
                    if (feed.commentList.size() >= 50) {
                        if (!feedBean.flagged) {
                            commentNum = 50;
                            showMoreBtn.setVisibility(VISIBLE);
                        }
                    }

                    setCommentContent(commentNum);
                    setOnClickEvent(showMoreBtn);
                } else {
                    chatLayout.setVisibility(GONE);
                }
            }

            this.setFeedOnClickListener(avatar);
            if (showChat) {
                setOnClickEvent(replyBtn);
            }

            // RANK_UP shows the icon_rank_up drawable with the move-up number, and RANK_NUM a
            // background with the formatted ranking. setCompoundDrawablesWithIntrinsicBounds sizes
            // the icon itself, so the bounds getIcon sets do not matter here.
            if (rankMode == RANK_UP) {
                rankText.setVisibility(VISIBLE);
                rankText.setCompoundDrawablesWithIntrinsicBounds(getIcon(R.drawable.icon_rank_up), null, null, null);
                rankText.setText(feed.getMoveUp() + "");
            } else if (rankMode == RANK_NUM) {
                rankText.setVisibility(VISIBLE);
                rankText.setBackgroundResource(R.drawable.icon_rank_num);
                rankText.setText(getResources().getString(R.string.current_rank_num, "" +feed.getRanking()));
            }
        }
        if (StringUtils.isNotEmpty(tag)) {
            roleText.setVisibility(VISIBLE);
            roleText.setText(tag);
            roleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtil.sp2px(28f));
        } else {
            roleText.setVisibility(GONE);
        }

        avatar.setUrl(avatarUrl);
        nameText.setText(name);
        timeText.setText(time);
        schoolText.setText(schoolName);
        if (!StringUtils.isEmpty(text)) {
            contentText.setText(text,expandStates,position);
            richContent.setGravity(Gravity.CENTER_VERTICAL);
            contentText.setVisibility(VISIBLE);
            setLongClickEvent(richContent);
            SpanUtils.linkify(richContent);
        } else {
            contentText.setVisibility(GONE);
        }

        // Audio appears only on vote entries; setFeed never touches audioPlayer.
        if (audio != null) {
            audioPlayer.setVisibility(VISIBLE);
            audioPlayer.setDuring(audio.getDuration());
            audioPlayer.setSource(audio.getAudioURL(),false);
        } else {
            audioPlayer.setVisibility(GONE);
        }

        if (!StringUtils.isEmpty(imgUrls)) {
            photoGrid.setVisibility(VISIBLE);
            photoGrid.setImageUrls(imgUrls);
        } else {
            photoGrid.setVisibility(GONE);
        }

        if (DebugConfig.isDebug()) {
            setBackgroundColor(isFake ? Color.LTGRAY : Color.TRANSPARENT);
        }
    }

    /**
     * Builds one URL per server photo, in server order. Where the bean's fake feed has a local
     * path at the same index and that file still exists, the wrapped local path replaces the
     * server URL. Example: three server photos and two local paths, of which only the first file
     * exists, give local, server, server.
     */
    private void collectPhotos(AmusementFeedBean feedBean, ArrayList<String> imgUrls) {
        Feed feed = feedBean.feed;
        FakeFeed fakeFeed = feedBean.fakeFeed;
        for (int i = 0; i < feed.photoList.size(); i++) {
            String photoUrl = feed.getPhotoList().get(i);
            // Prefer the local file of a just-posted photo while it still exists.
            if (fakeFeed != null) {
                if (StringUtils.isNotEmpty(fakeFeed.photoList) && i < fakeFeed.photoList.size()) {
                    if (new File(fakeFeed.photoList.get(i)).exists()) {
                        photoUrl = ImageDownloader.Scheme.FILE.wrap(fakeFeed.photoList.get(i));
                    }
                }
            }
            imgUrls.add(photoUrl);
        }
    }

    /**
     * Only the feed text and comment items open the menu. The long press is consumed in every case
     * by returning true, so no click follows it.
     */
    private void setLongClickEvent(RichTextView view) {
        view.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                switch (v.getId()) {
                    case R.id.expandable_text:
                    case R.id.fragment_class_group_item_itv:
                        showCommentMenu((RichTextView) v);
                        break;
                }
                return true;
            }
        });
    }

    private <T> void saveEntity(Class entityClass, T obj) {
        try {
            DatabaseHelper.getCurrentHelper().getDao(entityClass).createOrUpdate(obj);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * When collected, the count is shown in one string. Otherwise the string depends on the
     * account role, and a count of 0 is passed as an empty string so no zero appears. For an
     * account that is none of student, parent, teacher or manager, the text is left unchanged. The
     * parameter, not the collectionBtn field, is updated.
     */
    private void setCollectText(TextView collectionBtn2, boolean collected, long collectedCount) {
        if (collected) {
            collectionBtn2.setText(String.format(context.getString(R.string.collect_to_grow_up_album), collectedCount + ""));
        } else {
            AccountManager accountManager = AccountManager.getInstance();
            if (accountManager.isStudent() || accountManager.isParent()) {
                collectionBtn2.setText(String.format(context.getString(R.string.collected_grow_up_album), collectedCount == 0 ? "" : collectedCount));
            } else if (accountManager.isTeacher() || accountManager.isManager()) {
                collectionBtn2.setText(context.getString(R.string.collected_grow_up_album_leader, collectedCount == 0 ? "" : collectedCount));
            }
        }
    }

    /**
     * Shows the number of likers, or the like label when the list is null or empty; the icon
     * follows the liked flag, not the list.
     */
    private void setLikeState(TextView likeBtn, List<UserInfo> likeList, boolean liked) {
        if (StringUtils.isEmpty(likeList)) {
            likeBtn.setText(context.getString(R.string.like_feed));
        } else {
            likeBtn.setText(likeList.size() + "");
        }
        Drawable likeIcon = liked ? getIcon(R.drawable.ic_liked) : getIcon(R.drawable.ic_like);
        // setCompoundDrawables draws with the drawable's current bounds, which getIcon has set.
        likeBtn.setCompoundDrawables(likeIcon, null, null, null);
    }

    /**
     * Shows the comment count, or the input prompt when the list is null or empty, on whichever
     * button replyBtn points to for the configured type.
     */
    private void setCommentCount(List<Comment> commentList) {
        if (StringUtils.isEmpty(commentList)) {
            replyBtn.setText(context.getString(R.string.input_comment));
        } else {
            replyBtn.setText(commentList.size() + "");
        }

        Drawable commentIcon = getIcon(R.drawable.ic_comment);
        replyBtn.setCompoundDrawables(commentIcon, null, null, null);
    }

    /**
     * Loads the drawable again on each call and gives it bounds equal to its minimum size; without
     * bounds, setCompoundDrawables would draw it at zero size.
     */
    private Drawable getIcon(int drawableId) {
        Drawable likeIcon = context.getResources().getDrawable(drawableId);
        likeIcon.setBounds(0, 0, likeIcon.getMinimumWidth(), likeIcon.getMinimumHeight());
        return likeIcon;
    }

    /**
     * Gives each view a handler that dispatches on that view's id, so every clickable child shares
     * one routing table and ids not listed do nothing. Like and collect turn their button
     * unclickable until toggleLike or toggleCollect turns it back on, which blocks a second tap
     * while the first is pending.
     */
    private void setOnClickEvent(final View v) {
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (v.getId()) {
                    case R.id.amusement_feed_fragment_reply:
                    case R.id.vote_reply_btn:
                        Logger.debug("comment");
                        if (!readOnly) {
                            onReplyClicked((TextView) v);
                        } else {
                            ToastUtil.show(R.string.no_authority_to_join_amusement);
                        }
                        break;
                    case R.id.fragment_class_group_item_itv:
                        Comment tag = (Comment) view.getTag();
                        // A tap on someone else's comment, or on one without a tag, opens a reply
                        // to it; a tap on one's own comment opens the menu that includes delete.
                        if (tag == null || tag.user.userId != AccountManager.getInstance().getCurrentUserInfo().userId) {
                            if (!readOnly) {
                                showReplyToComment((TextView) view);
                            }
                        } else {
                            showCommentMenu((RichTextView) view);
                        }
                        break;
                    case R.id.amusement_feed_fragment_like:
                        Logger.debug("like");
                        if (!readOnly) {
                            view.setClickable(false);
                            onLikeClicked((TextView) v);
                        } else {
                            ToastUtil.show(R.string.no_authority_to_join_amusement);
                        }
                        break;
                    case R.id.amusement_feed_fragment_collection:
                        Logger.debug("collection");
                        if (!readOnly) {
                            view.setClickable(false);
                            onCollectClicked((TextView) v);
                        } else {
                            ToastUtil.show(R.string.no_authority_to_join_amusement);
                        }
                        break;
                    case R.id.amusement_feed_fragment_delete_btn:
                    case R.id.vote_delete_feed:
                    case R.id.vote_feed_retry_delete:
                        Logger.debug("ic_delete feed");
                        onDeleteClicked();
                        break;
                    case R.id.amusement_feed_retry:
                    case R.id.vote_feed_retry:
                        retryFeed((TextView) v);
                        break;
                    case R.id.amusement_feed_fragment_show_more:
                        // Marking the bean makes later setFeed and setVoteFeed calls for it show
                        // the full comment list.
                        feedBean.flagged = true;
                        showMoreComments((TextView) v);
                        break;
                    case R.id.vote_btn:
                        // Voting is ignored for a fake entry; the listener receives the button,
                        // the vote count view and this card.
                        if (!feedBean.isFake) {
                            if (voteListener != null) {
                                voteListener.onVote((TextView) v, votedCount, AmusementFeedView.this);
                            }
                        }
                        break;
                    case R.id.amusement_feed_fragment_icon:
                        onAvatarClicked(view.getTag());
                        break;

                }
            }
        });
    }

    /**
     * The argument must be an AmusementFeedBean. The profile opens, and the event is reported, only when
     * both the feed and its user are present.
     */
    public void onAvatarClicked(Object object) {
        AmusementFeedBean feedBean = (AmusementFeedBean) object;
        if (StringUtils.isEmpty(object)) {
            ToastUtil.showText("null feedBean");
            return;
        }
        if (feedBean.feed != null && feedBean.feed.getUser() != null) {
            ActivityNavigator.openUserProfile(context, String.valueOf(feedBean.feed.getUser().getUserId()));
            StatEvent.CLASS_FEED_AVATAR.reportEvent();
        }
    }

    /**
     * An actions listener gets onRetry and the like and reply buttons come back in place of retry;
     * a vote listener gets submitFeed and the vote row comes back in place of the retry row. If
     * both are set, both run.
     */
    private void retryFeed(TextView v) {
        if (actionsListener != null) {
            actionsListener.onRetry(feedBean);
            likeBtn.setVisibility(VISIBLE);
            replyBtn.setVisibility(VISIBLE);
            retryBtn.setVisibility(GONE);
        }
        if (voteListener != null) {
            voteListener.submitFeed(feedBean);
            voteRetryLayout.setVisibility(GONE);
            voteLayout.setVisibility(VISIBLE);
        }
    }

    /**
     * Rebuilds the container with every comment rather than appending the rest, then hides the
     * button.
     */
    private void showMoreComments(TextView v) {
        commentContainer.removeAllViews();
        setCommentContent(feedBean.feed.commentList.size());
        v.setVisibility(GONE);
    }

    /**
     * Compares the feed user's id with the current account's; a feed without a user never counts
     * as own.
     */
    private boolean isOwnFeed(Feed feed) {
        UserInfo user = feed.user;
        return !StringUtils.isEmpty(user) && user.userId == AccountManager.getInstance().getCurrentUserInfo().userId;

    }

    private <T> boolean hasItems(List<T> list) {
        return !StringUtils.isEmpty(list);
    }

    /**
     * Starts with a fixed whitespace prefix, adds at most three clickable names each followed by a
     * separator, drops the last separator, and appends a count suffix when there are more than
     * three likers. Example: five likers give names one to three, then the suffix with 5. Each
     * caller checks that the list is non-empty before calling.
     */
    private SpannableStringBuilder buildLikeNames(List<UserInfo> likeList) {
        SpannableStringBuilder sb = new SpannableStringBuilder();
        sb.append("  \u3000");
        for (int i = 0; i < likeList.size(); i++) {
            if (i < 3) {
                UserInfo user = likeList.get(i);
                String displayName = UserDisplayUtils.getDisplayName(user);
                sb.append(SpanUtils.makeUserClickable(context, displayName, user.userId).append("、"));
            }
        }
        // Drop the trailing separator.
        sb.delete(sb.length() - 1, sb.length());
        if (likeList.size() > 3) {
            sb.append("等" + likeList.size() + "人");
        }
        return sb;
    }

    /**
     * Adds views for the first commentNumber comments of the bound feed, so commentNumber must not
     * exceed the list size. Each view carries its Comment as tag, which the click handler, the
     * menu and removeComment read back.
     */
    private void setCommentContent(int commentNumber) {
        for (int i = 0; i < commentNumber; i++) {
            RichTextView commentView = null;
            Comment comment = feedBean.feed.commentList.get(i);
            if (comment.reply != null) {
                commentView = createCommentView(comment.content.getText(), comment.user, comment.reply);
            } else {
                commentView = createCommentView(comment.content.getText(), comment.user, null);
            }
            commentView.setTag(comment);
            setOnClickEvent(commentView);
            setLongClickEvent(commentView);
            commentContainer.addView(commentView);
        }
    }

    /**
     * The bean is stored as the view's tag because the avatar case of the click handler reads it
     * from there and passes it to onAvatarClicked.
     */
    private void setFeedOnClickListener(View v) {
        if (v == null || feedBean == null) {
            return;
        }
        v.setTag(feedBean);
        setOnClickEvent(v);
    }

    /**
     * Inflates a reply item with no parent and returns its RichTextView. The text is the clickable
     * author name, an optional reply segment with the replied-to user's clickable name, a cyan
     * colon, then the comment text plus a trailing space.
     */
    private RichTextView createCommentView(String text, UserInfo user, UserInfo reply) {
        View root = View.inflate(context, R.layout.fragment_class_feed_reply_item, null);
        RichTextView commentView = (RichTextView) root.findViewById(R.id.fragment_class_group_item_itv);
        String displayName = UserDisplayUtils.getDisplayName(user);
        String replyName = UserDisplayUtils.getDisplayName(reply);
        SpannableStringBuilder content = new SpannableStringBuilder(SpanUtils.makeUserClickable(context, displayName, user.userId));
        // The reply segment needs both a non-null reply user and a non-empty display name for it.
        if (StringUtils.isNotEmpty(replyName) && StringUtils.isNotEmpty(reply)) {
            content.append(" 回复 ");
            content.append(SpanUtils.makeUserClickable(context, replyName, reply.userId));
        }
        content.append(createCyanText(": "));
        content.append(text + " ");
        commentView.setGravity(Gravity.CENTER_VERTICAL);
        commentView.setText(content);
        SpanUtils.linkify(commentView, false);
        return commentView;
    }

    /**
     * Colors the whole given text with the cyan resource; the exclusive-exclusive span does not
     * grow when text is appended after it.
     */
    private SpannableStringBuilder createCyanText(CharSequence text) {
        SpannableStringBuilder ssb = new SpannableStringBuilder(text);
        ssb.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.classGroup_tv_cyan)),
                0, ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ssb;
    }

    /**
     * Picks the menu array from the tagged Comment: copy-only when there is no comment or no
     * author, copy and delete for the current user's comment, otherwise the chat copy array. Item
     * 0 copies the view's full text, author prefix included. Item 1 goes to the comment listener
     * when a comment is tagged, or else opens the report screen for the feed, which needs the
     * context to be an Activity.
     */
    private void showCommentMenu(final RichTextView view) {
        int id;
        final Comment comment = (Comment) view.getTag();
        if (comment == null || comment.user == null) {
            id = R.array.class_feed_dialog_copy;
        } else {
            id = comment.user.userId == AccountManager.getInstance().getCurrentUserInfo().userId ?
                    R.array.class_feed_dialog_copy_and_delete : R.array.chat_dialog_copy;
        }
        DialogUtil.showItems(context, id, new DialogUtil.DialogItemListener() {
            @Override
            public void onItemClick(CharSequence name, int index) {
                switch (index) {
                    case 0:
                        Logger.debug("copy: " + view.getText().toString());
                        ClipboardUtil.copy(view.getText().toString());
                        break;
                    case 1:
                        if (comment != null) {
                            if (commentListener != null) {
                                commentListener.onCommentLongPress(comment,AmusementFeedView.this,view);
                            }
                        } else {
                            ReportActivity.start((Activity) context, feedBean.feedId);
                        }
                        break;
                }
            }
        });
    }

    /**
     * Removes the tagged Comment from the bound feed's list and its view from the container. It
     * hides the reply section when no comments are left, and the whole chat section when likes are
     * gone as well, then refreshes the reply counter.
     */
    public void removeComment(RichTextView v) {
        List<Comment> commentList = feedBean.feed.commentList;
        commentList.remove((Comment) v.getTag());
        if (StringUtils.isEmpty(feedBean.feed.likeList) && StringUtils.isEmpty(commentList)) {
            chatLayout.setVisibility(GONE);
        }
        if (StringUtils.isEmpty(commentList)) {
            replyLayout.setVisibility(GONE);
        }
        commentContainer.removeView(v);
        setCommentCount(commentList);
    }

    /**
     * Opens the shared input with a reply hint naming the comment's author. On submit the listener
     * gets a null view and the target comment, and a comment listener must already be set by then.
     * Drafts are keyed by the comment id, so each comment keeps its own unsent reply.
     */
    private void showReplyToComment(final TextView v) {
        if ((v.getTag() instanceof Comment)) {
            final Comment comment = (Comment) v.getTag();
            if (StringUtils.isEmpty(comment)) {
                return;
            }
            UserInfo user = comment.user;
            commentInput.setHint("回复:" + UserDisplayUtils.getDisplayName(user));
            commentInput.show(v, new CommentInput.SubmitListener() {
                @Override
                public void onSubmit(String text, Object[] coAuthors) {
                    commentListener.onCommentSend(text,coAuthors,null,AmusementFeedView.this,comment);
                }
            }, feedBean.feed,user);
            bindDraftListener(commentInput, comment.commentId);
            restoreDraft(commentInput, comment.commentId);
        }
    }



    /**
     * Unsent input text, keyed by feed id for top-level comments and by comment id for replies;
     * addComment removes the entry for its target, and the map lives only as long as this view.
     */
    private Map<Long, String> drafts = new HashMap<>();

    /**
     * Each call replaces the input's draft listener, so edits are stored under the key of
     * whichever target opened the input last.
     */
    private void bindDraftListener(CommentInput input, final long id) {
        input.setDraftListener(new CommentInput.DraftListener() {
            @Override
            public void onDraftChanged(String text) {
                drafts.put(id, text);
            }
        });
    }

    /**
     * Clears the input when no draft exists, so text typed for another target is not carried over.
     */
    private void restoreDraft(CommentInput input, long id) {
        if (drafts.get(id) != null) {
            input.setText(drafts.get(id));
        } else {
            input.setText("");
        }
    }

    /**
     * Builds a local Comment for the current account, stamped with the device clock; the id comes
     * from the caller.
     */
    private Comment buildComment(long id, String text, long feedId) {
        Comment comment = new Comment();
        comment.commentId = id;
        comment.user = AccountManager.getInstance().getCurrentUserInfo();
        comment.content = new LinkText(text);
        comment.feedId = feedId;
        comment.createTime = System.currentTimeMillis();
        return comment;
    }

    private TextView likeMember;

    /**
     * Calls actionsListener directly, so an actions listener must be set whenever the like button
     * can be tapped.
     */
    private void onLikeClicked(TextView v) {
        actionsListener.onLike(v, this);
    }

    /**
     * Applies a like or unlike to the bound feed in memory: unlike removes the first entry with
     * the current user's id, and like appends the current user. The flag then flips, and the like
     * row, counter and chat section are redrawn. Example: two likers with liked true leave one
     * liker, counter 1 and the unliked icon. The button is made clickable again at the end.
     */
    public void toggleLike(TextView v) {
        final Feed feed = feedBean.feed;
        if (StringUtils.isEmpty(feed.likeList)) {
            feed.likeList = new ArrayList<>();
        }
        if (feed.isLiked) {
            for (int i = 0; i < feed.likeList.size(); i++) {
                UserInfo userInfo = feed.likeList.get(i);
                if (userInfo.userId == AccountManager.getInstance().getCurrentUserInfo().userId) {
                    feed.likeList.remove(i);
                    break;
                }
            }
        } else {
            feed.likeList.add(AccountManager.getInstance().getCurrentUserInfo());
        }

        feed.setIsLiked(!feed.isLiked);
        if (StringUtils.isNotEmpty(feed.likeList)) {
            SpannableStringBuilder names = buildLikeNames(feed.likeList);
            likeMember.setText(names);
            likeLayout.setVisibility(VISIBLE);
        } else {
            likeLayout.setVisibility(GONE);
        }
        setLikeState(v, feed.likeList, feed.isLiked);
        chatLayout.setVisibility(hasItems(feed.likeList) || hasItems(feed.commentList) ? VISIBLE : GONE);
        v.setClickable(true);
    }

    /**
     * Opens the input with the comment hint, with drafts keyed by the feed id. On submit the
     * listener gets the reply button and no target comment, which marks a top-level comment.
     */
    private void onReplyClicked(final TextView v) {
        commentInput.setHint("评论");
        commentInput.show(v, new CommentInput.SubmitListener() {
            @Override
            public void onSubmit(String text, Object[] coAuthors) {
                commentListener.onCommentSend(text,coAuthors,v,AmusementFeedView.this,null);
            }
        }, new Object[]{feedBean.feed});
        bindDraftListener(commentInput, feedBean.feedId);
        restoreDraft(commentInput, feedBean.feedId);
    }


    /**
     * Adds a comment the caller has already accepted. The draft for its target is dropped, a local
     * Comment is built with the given id, and its view is appended at the end of the container.
     * delComment is the comment being replied to, if any, and its author becomes the reply user.
     * The chat and reply sections are forced visible only when view is non-null; otherwise they
     * keep their current visibility.
     */
    public void addComment(String text, TextView view, long id, Comment delComment) {
        if (delComment != null) {
            if (drafts.containsKey(delComment.commentId)) {
                drafts.remove(delComment.commentId);
            }
        } else {
            if (drafts.containsKey(feedBean.feedId)) {
                drafts.remove(feedBean.feedId);
            }
        }

        Feed feed = feedBean.feed;
        // A null or empty list is replaced with a new one, so the add below always has a list to
        // go into.
        if (StringUtils.isEmpty(feed.commentList)) {
            feed.commentList = new ArrayList<>();
        }
        Comment comment = buildComment(id, text, feed.feedId);
        UserInfo reply = null;
        if (delComment != null) {
            comment.reply = delComment.user;
            reply = delComment.user;
        }
        RichTextView commentView = createCommentView(text, comment.user, reply);
        commentContainer.addView(commentView);
        feed.commentList.add(comment);
        if (view != null) {
            chatLayout.setVisibility(VISIBLE);
            replyLayout.setVisibility(VISIBLE);
            commentContainer.setVisibility(VISIBLE);
        }

        setCommentCount(feed.commentList);
        // Tag and handlers are set as in setCommentContent, so the new item can be tapped,
        // long-pressed and removed like the others.
        commentView.setTag(comment);
        setOnClickEvent(commentView);
        setLongClickEvent(commentView);
    }

    /**
     * Each delete listener that is set receives this card; with both set, both are called.
     */
    protected void onDeleteClicked() {
        if (actionsListener != null) {
            actionsListener.onDelete(this);
        }
        if (voteDeleteListener != null) {
            voteDeleteListener.onDelete(this);
        }
    }

    /**
     * Calls actionsListener directly, so an actions listener must be set whenever the collect
     * button can be tapped.
     */
    private void onCollectClicked(TextView v) {
        actionsListener.onCollect(v, this);
    }

    /**
     * Flips the collected flag and moves collectedCount by one in the same direction, so 4 and not
     * collected becomes 5 and collected. It then redraws the button text and makes the button
     * clickable again after the click handler turned it off.
     */
    public void toggleCollect(TextView v) {
        feedBean.feed.setIsCollected(!feedBean.feed.isCollected);
        if (feedBean.feed.isCollected) {
            ++feedBean.feed.collectedCount;
        } else {
            --feedBean.feed.collectedCount;
        }
        setCollectText(v, feedBean.feed.isCollected, feedBean.feed.collectedCount);
        v.setClickable(true);
    }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    /**
     * Passes the listener straight to the photo grid, which is bound for every card type.
     */
    public void setPhotoOnLongClickListener(ImageGridViewLinearLayout.ItemLongClickListener itemLongClickListener) {
        photoGrid.setItemOnLongClickListener(itemLongClickListener);
    }

    public int getPosition() {
        return position;
    }

    /**
     * Shows the vote total followed by the ranking text, coloring from index 3 to the first marker
     * character as setVoteFeed does.
     */
    public void setVotedText(String voteCount, String rankNum) {
        String format = getResources().getString(R.string.total_voted_num, "" + voteCount);
        format = format + getResources().getString(R.string.vote_detail_ranking_str, rankNum);
        votedCount.setText(SpanUtils.colorRange(format, 3, format.indexOf("票"), R.color.primary));
    }

    /**
     * Only hides: passing false changes nothing. The null checks cover views bound only for the
     * vote type or an ended vote.
     */
    public void setHasEnd(boolean hasEnd) {
        if (hasEnd) {
            if (voteBtn != null) {
                voteBtn.setVisibility(GONE);
            }
            if (voteDeleteBtn != null) {
                voteDeleteBtn.setVisibility(GONE);
            }
        }
    }

    /**
     * Switches a live vote card to the same ended state the XML constructor sets from the
     * attribute, including the delete handler. It needs the vote type, since voteBtn and
     * votedCount are used without null checks, and later setVoteFeed calls keep this state.
     */
    public void markVoteEnded() {
        voteEnded = true;
        voteBtn.setVisibility(GONE);
        votedCount.setVisibility(INVISIBLE);
        voteDeleteBtn = (TextView) findViewById(R.id.vote_delete_feed);
        voteDeleteBtn.setVisibility(VISIBLE);
        setOnClickEvent(voteDeleteBtn);
    }
}
