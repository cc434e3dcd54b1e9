/*
 * Binds two kinds of FeedBean into recycler rows: feeds loaded from the server and locally created
 * pending feeds flagged isFake. Each row shows the author, text, a photo grid or share card, the
 * names of likers and a comment list. convert builds a new ViewHolder on every bind and wires
 * click and long-click listeners through setItemClickListener, which dispatches on the view id.
 * Each action asks FeedActionController to do the work with a TaskCallback; on success the
 * callback changes bean.feed in place, updates that row's views and saves the bean through the
 * DatabaseHelper DAO. Rows share expandedItems, one CommentInputView and the drafts map.
 */
package com.qualatec.cloudcampus.module.feed.classfeed;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.util.SparseBooleanArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.qualatec.base.util.ClipboardUtil;
import com.qualatec.common.util.DialogUtil;
import com.qualatec.common.util.StringUtils;
import com.qualatec.base.helper.CacheHelper;
import com.qualatec.framework.util.DateUtils;
import com.qualatec.appframework.util.DebugConfig;
import com.qualatec.common.util.ToastUtil;
import com.qualatec.cloudcampus.R;
import com.qualatec.cloudcampus.account.AccountManager;
import com.qualatec.cloudcampus.data.DatabaseHelper;
import com.qualatec.cloudcampus.image.ImageLoaderUtils;
import com.qualatec.cloudcampus.module.feed.CommentInputView;
import com.qualatec.cloudcampus.module.feed.ReportActivity;
import com.qualatec.cloudcampus.module.feed.bean.FakeFeed;
import com.qualatec.cloudcampus.module.feed.bean.FeedBean;
import com.qualatec.cloudcampus.module.report.StatEvent;
import com.qualatec.cloudcampus.ui.ActivityNavigator;
import com.qualatec.cloudcampus.ui.MainActivity;
import com.qualatec.cloudcampus.ui.PageUrl;
import com.qualatec.cloudcampus.util.DensityUtil;
import com.qualatec.cloudcampus.util.OverlayPopup;
import com.qualatec.cloudcampus.util.SpanUtils;
import com.qualatec.cloudcampus.util.UrlRouter;
import com.qualatec.cloudcampus.util.UserDisplayUtils;
import com.qualatec.cloudcampus.view.image.CircleUrlImageView;
import com.qualatec.cloudcampus.view.image.ImageGridViewLinearLayout;
import com.qualatec.cloudcampus.view.recycler.RecyclerAdapter;
import com.qualatec.cloudcampus.view.recycler.RecyclerViewHolder;
import com.qualatec.cloudcampus.view.text.CustomLinkMovementMethod;
import com.qualatec.cloudcampus.view.ExpandableTextView;
import com.qualatec.cloudcampus.view.text.RichTextView;
import com.qualatec.thrift.cloudcampus.Comment;
import com.qualatec.thrift.cloudcampus.Feed;
import com.qualatec.thrift.cloudcampus.LinkText;
import com.qualatec.thrift.cloudcampus.Share;
import com.qualatec.thrift.cloudcampus.UserInfo;

import logging.core.Logger;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Adapter over FeedBean items. Handlers only change the bean and the views captured at bind time,
 * except deleteFeed, which removes the item from the adapter's data list and refreshes the whole
 * list.
 */
public class ClassFeedAdapter extends RecyclerAdapter<FeedBean> {

    /**
     * Action controller
     */
    protected FeedActionController controller;

    /**
     * Used to inflate comment views and to read resources. It is cast to Activity when the report
     * and share screens are opened, so those paths need an Activity context.
     */
    private Context context;

    /**
     * List of expanded items-positions
     */
    private final SparseBooleanArray expandedItems = new SparseBooleanArray();

    /**
     * Read once when the adapter is built. Its user id decides feed ownership, which comments
     * count as the viewer's own, and which entry is removed on unlike. The user object itself is
     * appended to likeList on like and names the author of new reply views.
     */
    private UserInfo currentUser = AccountManager.getInstance().getCurrentUserInfo();

    /**
     * All rows share the single CommentInputView created here.
     */
    public ClassFeedAdapter(final Context context, int resLayoutId, List<FeedBean> list, FeedActionController controller) {
        super(context, resLayoutId, list);
        this.context = context;
        this.controller = controller;
        // Java runs the field initializer that sets commentInput to null before this constructor
        // body, so this assignment is the value that remains.
        this.commentInput = new CommentInputView(context);
    }

    /**
     * One input for every row. Each show call passes a new send listener, and saveDraft replaces
     * its text listener, so only the most recently opened row receives the text.
     */
    private CommentInputView commentInput = null;

    /**
     * Unsent text keyed by id. Replies use the target comment's id and top-level comments use the
     * feed id. An entry is removed only after a successful send.
     */
    private Map<Long, String> drafts = new HashMap<>();

    /**
     * 默认现实20条评论
     */
    private final static int DEFAULT_COMMENTS_SHOWN = 20;

    /**
     * Built fresh for each bind and captured by every listener installed in that bind, so a
     * handler always acts on the bean and views from the bind that created it.
     */
    class ViewHolder {
        ExpandableTextView textContent;
        CircleUrlImageView avatar;
        TextView nameView;
        TextView timeView;
        RichTextView contentView;

        ImageGridViewLinearLayout photosView;
        TextView roleView;

        /** bottom line */
        TextView collectionView;
        TextView likeView;
        TextView replyView;
        TextView deleteView;

        TextView retryView;

        /** 点赞和评论列表 */
        LinearLayout chatLayout;

        /** 点赞容器 */
        FrameLayout likeLayout;
        /** 点过赞的人*/
        TextView likeMembersView;
        LinearLayout replyLayout;
        /** 评论容器LinearLayout */
        LinearLayout commentContainer;
        /** show more comments*/
        TextView showMoreView;
        LinearLayout shareLayout;
        ImageView shareIcon;
        RichTextView shareTitle;
        TextView fromView;
        RelativeLayout newsLayout;

        FeedBean bean;
        /**
         * Set by addComments to the author of the last comment it renders.
         */
        UserInfo lastCommentUser;
    }

    /**
     * Picks its data source from bean.isFake, copies the display values into locals, then sets
     * visibility and listeners. Every view that a previous bind of this recycled row may have
     * changed is reset here.
     */
    @Override
    protected void convert(RecyclerViewHolder holder, final FeedBean bean) {

        // A null bean returns before any view is touched, so the row keeps whatever an earlier
        // bind left in it.
        if (bean == null) return;

        // A new holder on every bind means listeners from earlier binds of this row keep their own
        // holder until they are replaced.
        final ViewHolder vh = new ViewHolder();

        vh.textContent = holder.getView(R.id.expand_text_view);
        vh.avatar = holder.getView(R.id.class_feed_fragment_icon);
        vh.nameView = holder.getView(R.id.class_feed_fragment_name);
        vh.timeView = holder.getView(R.id.class_feed_fragment_tv_time);
        vh.contentView = (RichTextView) holder.getView(R.id.expandable_text);
        vh.photosView = (ImageGridViewLinearLayout) holder.getView(R.id.class_feed_fragment_photos_stub);

        vh.roleView = holder.getView(R.id.user_info_role_des);

        vh.collectionView = (TextView) holder.getView(R.id.class_feed_fragment_collection);
        vh.likeView = (TextView) holder.getView(R.id.class_feed_fragment_like);
        vh.replyView = (TextView) holder.getView(R.id.class_feed_fragment_reply);
        vh.deleteView = holder.getView(R.id.class_feed_fragment_delete_btn);

        vh.retryView = holder.getView(R.id.class_feed_retry);

        vh.chatLayout = (LinearLayout) holder.getView(R.id.class_feed_fragment_chat_ll);

        vh.likeLayout = (FrameLayout) holder.getView(R.id.class_feed_fragment_like_ll);
        vh.likeMembersView = (TextView) holder.getView(R.id.class_feed_fragment_like_member);
        vh.replyLayout = (LinearLayout) holder.getView(R.id.class_feed_fragment_reply_ll);
        vh.commentContainer = (LinearLayout) holder.getView(R.id.classGroup_ll_chat);

        vh.showMoreView = holder.getView(R.id.class_feed_fragment_show_more);
        vh.shareLayout = holder.getView(R.id.share_layout);
        vh.shareIcon = holder.getView(R.id.share_icon);
        vh.shareTitle = holder.getView(R.id.share_title);
        vh.fromView = holder.getView(R.id.item_class_feed_from_tv);
        vh.newsLayout = holder.getView(R.id.news_rich_layout);

        vh.bean = bean;

        Feed thisFeed = bean.feed;
        final boolean isFake = bean.isFake;
        FakeFeed fakeFeed = bean.fakeFeed;

        // A fake row needs fakeFeed and a real row needs feed. If the needed one is missing, a
        // toast is shown and binding stops.
        if (isFake) {
            if (fakeFeed == null) {
                ToastUtil.show("fakeFeed is null");
                return;
            }
        } else {
            if (thisFeed == null) {
                ToastUtil.show("Feed is null");
                return;
            }
        }

        // These defaults stay in place for fake rows. Because likeMembers and comments stay null,
        // the like and comment buttons show their prompt texts instead of counts.
        boolean isLiked = false;
        boolean isCollected = false;
        long collectedCount = 0;
        SpannableStringBuilder userName;
        SpannableStringBuilder fromText = null;
        String role = null;
        String content = null;
        String timeText = "";
        List<UserInfo> likeMembers = null;
        List<Comment> comments = null;
        String iconUrl = "";

        final ArrayList<String> grids = new ArrayList<>();
        boolean failed = false;

        // Re-enabled on every bind because an earlier bind of this recycled row as a fake feed may
        // have turned clicking off.
        vh.likeView.setClickable(true);
        vh.replyView.setClickable(true);
        // A fake feed was written by the signed-in user, so the role tag comes from the current
        // account. If there is no account, the role is an empty string and the role label is
        // hidden.
        if (isFake) {
            if (AccountManager.getInstance().getCurrentUserInfo() != null)
                role = AccountManager.getInstance().getCurrentUserInfo().getTag();
            else
                role = "";
            iconUrl = fakeFeed.user.avatarURL;
            // The name link points at the current user id, not at fakeFeed.user.
            userName = SpanUtils.makeUserClickable(context, fakeFeed.user.nickName, AccountManager.getInstance().getCurrentUserId());

            timeText = DateUtils.formatTime(fakeFeed.createTime);
            failed = fakeFeed.failed;

            // Like and reply stay disabled until the pending feed becomes a real one.
            vh.likeView.setClickable(false);
            vh.replyView.setClickable(false);

            if (fakeFeed.content != null && !TextUtils.isEmpty(fakeFeed.content.getText())) {
                content = fakeFeed.content.getText();
            }
            // Local paths are wrapped with the file scheme so the image loader reads them from
            // disk.
            if (!StringUtils.isEmpty(fakeFeed.photoPaths)) {
                for (String path : fakeFeed.photoPaths) {
                    grids.add(ImageDownloader.Scheme.FILE.wrap(path));
                }
            }
        } else {
            role = thisFeed.user.tag;
            iconUrl = thisFeed.user.avatarURL;
            userName = SpanUtils.makeUserClickable(context, thisFeed.user.nickName, thisFeed.user.userId);
            timeText = DateUtils.formatTime(thisFeed.getCreateTime());

            if (thisFeed.content != null && !TextUtils.isEmpty(thisFeed.content.getText())) {
                content = thisFeed.content.getText();
            }

            // collectPhotoUrls may swap remote URLs for local files that still exist.
            if (StringUtils.notEmpty(thisFeed.photoList)) {
                collectPhotoUrls(bean, grids);
            }

            isLiked = thisFeed.isLiked;
            isCollected = thisFeed.isCollected;
            likeMembers = thisFeed.likeList;
            comments = thisFeed.commentList;
            collectedCount = thisFeed.collectedCount;

            // The scope becomes the "from" line, built as link text at size 13.
            LinkText scope = thisFeed.scope;
            if (StringUtils.notEmpty(scope)) {
                fromText = SpanUtils.buildLinkText(context, scope, 13);
            }
        }

        if (StringUtils.notEmpty(role)) {
            vh.roleView.setVisibility(View.VISIBLE);
            vh.roleView.setText(role);
            // The label size is given in pixels, worked out from 28 dp by DensityUtil.
            vh.roleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtil.dp(28.0F));
        } else
            vh.roleView.setVisibility(View.GONE);

        vh.avatar.setUrl(iconUrl);
        vh.nameView.setText(userName);

        vh.timeView.setText(timeText);
        // Without LinkMovementMethod the clickable span in the name would not respond to taps.
        vh.nameView.setMovementMethod(LinkMovementMethod.getInstance());

        // Feed text that carries links is built as link spans at size 15; otherwise it is shown as
        // plain text. expandedItems and the adapter position let ExpandableTextView remember, per
        // position, whether the text is expanded.
        boolean isEmptyContent = StringUtils.isEmpty(content);
        if (!isEmptyContent) {
            if (thisFeed != null && thisFeed.content != null && StringUtils.notEmpty(thisFeed.content.links))
                vh.textContent.setExpandableText(SpanUtils.buildLinkText(context, thisFeed.content, 15), expandedItems, holder.getPosition());
            else
                vh.textContent.setExpandableText(content, expandedItems, holder.getPosition());
            vh.contentView.setGravity(Gravity.CENTER_VERTICAL);
            vh.textContent.setVisibility(View.VISIBLE);
            // The content view carries no Comment tag, so a long press here opens the copy-only
            // menu in showCommentMenu.
            setCommentLongClick(vh.contentView, vh);
            SpanUtils.linkify(vh.contentView);
        } else {
            vh.textContent.setVisibility(View.GONE);
        }
        // newsLayout starts hidden and is shown only when a photo grid or a share card is
        // displayed.
        vh.newsLayout.setVisibility(View.GONE);

        vh.shareLayout.setVisibility(View.GONE);
        if (!StringUtils.isEmpty(grids)) {
            vh.photosView.setVisibility(View.VISIBLE);
            vh.photosView.setImageUrls(grids);
            vh.newsLayout.setVisibility(View.VISIBLE);
            // Long-pressing any photo offers the report items. Whichever item is chosen,
            // ReportActivity opens for this bean's feedId, and context is cast to Activity for
            // that.
            vh.photosView.setItemOnLongClickListener(new ImageGridViewLinearLayout.ItemLongClickListener() {

                @Override
                public void onItemLongClick(final View v) {
                    //长按之后的逻辑
                    DialogUtil.showItems(context, R.array.class_feed_report, new DialogUtil.DialogItemListener() {
                        @Override
                        public void onItemClick(CharSequence value, int number) {
                            Logger.debug("value : " + value + "    number: " + number);
                            ReportActivity.start((Activity) context, vh.bean.feedId);
                        }
                    });
                }
            });
        } else {
            vh.photosView.setVisibility(View.GONE);
        }

        // feed type 1 carries a share card
        if (!isFake && thisFeed.feedType == 1) {
            vh.photosView.setVisibility(View.GONE);
            vh.shareLayout.setVisibility(View.VISIBLE);
            vh.newsLayout.setVisibility(View.VISIBLE);
            Share share = thisFeed.share;
            if (share != null) {
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) vh.shareIcon.getLayoutParams();
                ImageLoaderUtils.displayThumbnail(share.getCoverURL(), layoutParams.width, layoutParams.height, vh.shareIcon);
                vh.shareTitle.setText(share.getTitle());
                setItemClickListener(vh.shareLayout, vh);
            }
        }

        // The collect, like and comment labels are set for both kinds of row. For fake rows they
        // use the defaults above.
        setCollectText(vh.collectionView, isCollected, collectedCount);

        /** Set like and comment counts */
        setLikeCount(vh.likeView, likeMembers, isLiked);
        setCommentCount(vh.replyView, comments);

        // Clearing the container stops a recycled row from showing the comment views of the feed
        // it held before.
        vh.commentContainer.removeAllViews();
        vh.showMoreView.setVisibility(View.GONE);

        // Retry, like, reply and "from" are reset to their defaults before each branch shows or
        // hides them.
        vh.retryView.setVisibility(View.GONE);

        vh.likeView.setVisibility(View.VISIBLE);
        vh.replyView.setVisibility(View.VISIBLE);

        vh.fromView.setVisibility(View.GONE);
        //Fake Feed
        if (isFake) {
            vh.deleteView.setVisibility(View.VISIBLE);
            vh.collectionView.setVisibility(View.GONE);
            vh.chatLayout.setVisibility(View.GONE);
            if (failed) {
                vh.likeView.setVisibility(View.GONE);
                vh.replyView.setVisibility(View.GONE);

                vh.retryView.setVisibility(View.VISIBLE);
                setItemClickListener(vh.retryView, vh);
            }
        } else {
            // normal feed
            boolean isMyFeed = isOwnFeed(bean.feed);
            vh.deleteView.setVisibility(isMyFeed ? View.VISIBLE : View.GONE);
            vh.collectionView.setVisibility(isMyFeed ? View.GONE : View.VISIBLE);

            boolean existComments = hasItems(likeMembers) || hasItems(comments);
            vh.chatLayout.setVisibility(existComments ? View.VISIBLE : View.GONE);

            if (StringUtils.notEmpty(fromText)) {
                vh.fromView.setVisibility(View.VISIBLE);
                vh.fromView.setText(fromText);
                vh.fromView.setMovementMethod(CustomLinkMovementMethod.getInstance());
            }

            // buildLikeNames ends every name with a separator, and the delete call strips the last
            // character. With likers A and B, the prefix + "A、B、" becomes the prefix + "A、B".
            if (hasItems(likeMembers)) {
                vh.likeLayout.setVisibility(View.VISIBLE);
                SpannableStringBuilder like = buildLikeNames(thisFeed.likeList);
                like.delete(like.length() - 1, like.length());
                vh.likeMembersView.setText(like);
                vh.likeMembersView.setMovementMethod(LinkMovementMethod.getInstance());
            } else {
                vh.likeLayout.setVisibility(View.GONE);
            }

            // A list of at least DEFAULT_COMMENTS_SHOWN comments on a bean that is not flagged is
            // cut to the first 20, and show-more is revealed. For example, 25 comments give 20
            // views. Once show-more is tapped and flagged is set, later binds render all 25.
            if (hasItems(comments)) {
                int size = thisFeed.commentList.size();
                vh.replyLayout.setVisibility(View.VISIBLE);
                vh.chatLayout.setVisibility(View.VISIBLE);
                vh.commentContainer.removeAllViews();
                int commentSize = size;
                if (thisFeed.commentList.size() >= DEFAULT_COMMENTS_SHOWN
                        && !bean.flagged) {
                    vh.showMoreView.setVisibility(View.VISIBLE);
                    commentSize = DEFAULT_COMMENTS_SHOWN;
                }
                addComments(vh, commentSize);
                // The show-more listener is attached even when the button stays hidden.
                setItemClickListener(vh.showMoreView, vh);
            } else {
                vh.commentContainer.removeAllViews();
                vh.replyLayout.setVisibility(View.GONE);
            }
        }

        // Fake rows get a null avatar listener so a recycled row cannot open a profile through a
        // listener from an earlier bind.
        if (!isFake) {
            bindFeedClick(vh.avatar, bean);
            setItemClickListener(vh.likeView, vh);
            setItemClickListener(vh.replyView, vh);
            setItemClickListener(vh.collectionView, vh);
        } else {
            vh.avatar.setOnClickListener(null);
        }

        // Delete is wired for both kinds, since fake rows always show it and owners' real rows
        // show it too.
        setItemClickListener(vh.deleteView, vh);

        // In debug builds, fake rows are tinted grey and real rows are white so the two can be
        // told apart.
        if (DebugConfig.isDebug()) {
            holder.getView(R.id.class_feed_fragment_layout).setBackgroundColor(isFake ? 0xffcccccc : 0xffffffff);
        }
    }

    /**
     * The result starts with two spaces and an ideographic space, then each display name as a
     * clickable span followed by a separator. Callers remove the trailing separator. An empty list
     * yields only the prefix.
     */
    private SpannableStringBuilder buildLikeNames(final List<UserInfo> likeList) {
        SpannableStringBuilder spanBuilder = new SpannableStringBuilder();

        String start = "  \u3000";
        spanBuilder.append(start);

        for (UserInfo info : likeList) {
            String name = UserDisplayUtils.getDisplayName(info);
            spanBuilder.append(SpanUtils.makeUserClickable(context, name, info.userId).append("\u3001"));
        }
        return spanBuilder;
    }

    /**
     * Index i of photoList uses the local file at fakeFeed.photoPaths[i] when that path exists on
     * disk; otherwise it uses the remote URL. For example, 3 remote photos and 2 existing local
     * paths give two file URLs, then one remote URL.
     */
    private void collectPhotoUrls(final FeedBean bean, final ArrayList<String> grids) {
        final Feed thisFeed = bean.feed;
        final FakeFeed fakeFeed = bean.fakeFeed;
        for (int i = 0; i < thisFeed.photoList.size(); i++) {
            String url = thisFeed.getPhotoList().get(i);
            /**
             * Prefer the local file of a just-uploaded photo while it still exists
             */
            if (fakeFeed != null && StringUtils.notEmpty(fakeFeed.photoPaths) && i < fakeFeed.photoPaths.size()
                    && new File(fakeFeed.photoPaths.get(i)).exists()) {
                url = ImageDownloader.Scheme.FILE.wrap(fakeFeed.photoPaths.get(i));
            }
            grids.add(url);
        }
    }

    /**
     * Renders the first commentSize entries of bean.feed.commentList in list order. Each view is
     * tagged with its Comment so the click and long-click handlers can find it. commentSize must
     * not exceed the list size.
     */
    private void addComments(ViewHolder vh, int commentSize) {
        for (int i = 0; i < commentSize; i++) {
            // Cleared and then set on each pass, so after the loop it holds the last rendered
            // comment's author.
            vh.lastCommentUser = null;
            Comment comment = vh.bean.feed.commentList.get(i);
            RichTextView commentView = null;
            if (comment.reply != null)
                commentView = buildCommentView(comment.content.getText(), comment.user, comment.reply);
            else
                commentView = buildCommentView(comment.content.getText(), comment.user, null);
            vh.lastCommentUser = comment.user;

            commentView.setTag(comment);
            setItemClickListener(commentView, vh);
            setCommentLongClick(commentView, vh);
            vh.commentContainer.addView(commentView);
        }
    }

    /**
     * True only when both users are present and their user ids match.
     */
    private boolean isOwnFeed(Feed feed) {
        UserInfo feedUser = feed.getUser();
        return !StringUtils.isEmpty(feedUser) && StringUtils.notEmpty(currentUser) && feedUser.getUserId() == currentUser.getUserId();
    }

    /**
     * The bean is stored as the view's tag, and a null holder is passed because the avatar case
     * only reads the tag.
     */
    private void bindFeedClick(View v, FeedBean bean) {
        if (v != null && bean != null) {
            v.setTag(bean);
            setItemClickListener(v, null);
        }
    }

    /**
     * No listener is installed while controller is null. The listener picks its handler from the
     * clicked view's id, so it works only on views whose ids are listed below; any other id does
     * nothing.
     */
    private void setItemClickListener(final View target, final ViewHolder vh) {
        if (controller != null) {
            target.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (v.getId()) {
                        case R.id.class_feed_fragment_icon: {
                            onAvatarClick(v.getTag());
                            break;
                        }

                        case R.id.class_feed_fragment_collection: {
                            Logger.debug("collection");
                            // Clicking is turned off until the controller reports back; both
                            // onSuccess and onFailure turn it on again.
                            disableClick(target);
                            toggleCollect((TextView) target, vh);
                            break;
                        }

                        case R.id.class_feed_fragment_reply:
                        {
                            Logger.debug("comment");
                            commentOnFeed((TextView) target, vh);
                            break;
                        }

                        case R.id.class_feed_fragment_like: {
                            Logger.debug("like");
                            disableClick(target);
                            toggleLike((TextView) target, vh);
                            break;
                        }

                        // Tapping someone else's comment, or a view with no Comment tag, opens the
                        // reply input. Tapping one's own comment opens the copy and delete menu.
                        case R.id.fragment_class_group_item_itv: {
                            Comment comment = (Comment) target.getTag();
                            if (comment == null || comment.user.userId != currentUser.userId)
                                replyToComment((TextView) target, vh);
                            else
                                showCommentMenu((RichTextView) target, vh);
                            break;
                        }

                        case R.id.class_feed_fragment_delete_btn: {
                            Logger.debug("ic_delete feed");
                            deleteFeed(vh);
                            break;
                        }

                        case R.id.class_feed_fragment_show_more: {
                            // flagged is stored on the bean, so later binds of this feed skip the
                            // 20-comment limit.
                            vh.bean.flagged = true;
                            expandComments((TextView) target, vh);
                            break;
                        }

                        case R.id.class_feed_retry: {
                            onFakeFeedRetry((TextView) target, vh);
                            break;
                        }

                        case R.id.share_layout: {
                            shareFeed((LinearLayout) target, vh);
                            break;
                        }
                    }
                }
            });
        }
    }

    /**
     * Routes to the share's jump URL with its title, summary and cover URL and a fixed entry type
     * added as parameters. It does nothing unless context is an Activity.
     */
    private void shareFeed(LinearLayout shareLayout, ViewHolder vh) {
        Share share = vh.bean.feed.share;
        if (context instanceof Activity) {
            PageUrl pageUrl = new PageUrl(share.getJumpUrl());
            pageUrl.addParam("title",share.getTitle());
            pageUrl.addParam("summary",share.getSummary());
            pageUrl.addParam("coverUrl",share.getCoverURL());
            pageUrl.addParam("enter_type","ClassFeedShare");
            UrlRouter.getInstance().open((Activity) context,pageUrl);
        }
    }

    /**
     * The tag must be the FeedBean stored by bindFeedClick. The author's profile opens only when
     * the feed and its user are present, and an avatar statistic event is then reported.
     */
    public void onAvatarClick(Object avatarClickGetTag) {
        FeedBean bean = (FeedBean) avatarClickGetTag;
        if (StringUtils.isEmpty(avatarClickGetTag)) {
            ToastUtil.show("null feedBean");
        } else if(bean.feed != null && bean.feed.getUser() != null) {
            // Open Profile
            ActivityNavigator.openUserProfile(context, String.valueOf(bean.feed.getUser().getUserId()));
            StatEvent.CLASS_FEED_AVATAR.reportEvent();
        }
    }

    /**
     * Hands the pending feed's createTime to controller.onTick, puts back like and reply in place
     * of retry, and saves the cleared failed flag so a reload does not show the retry button
     * again.
     */
    private void onFakeFeedRetry(TextView v, ViewHolder vh) {
        controller.onTick(vh.bean.fakeFeed.createTime);
        vh.likeView.setVisibility(View.VISIBLE);
        vh.replyView.setVisibility(View.VISIBLE);

        vh.retryView.setVisibility(View.GONE);

        vh.bean.fakeFeed.failed = false;
        saveEntity(FeedBean.class, vh.bean);
    }

    /**
     * Returning true consumes the long press, so the tap listener does not also fire. Comment
     * views and the feed content both open the same menu.
     */
    private void setCommentLongClick(final RichTextView target, final ViewHolder vh) {

        target.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                switch (v.getId()) {
                    case R.id.fragment_class_group_item_itv:
                        showCommentMenu(target, vh);
                        break;

                    case R.id.expandable_text:
                        showCommentMenu(target, vh);
                        break;
                }
                return true;
            }
        });
    }

    /**
     * Own comments get the copy-and-delete items, other users' comments get the chat copy items,
     * and untagged views such as the feed text get the copy-only items.
     */
    private void showCommentMenu(final RichTextView target, final ViewHolder vh) {
        int dialogRes;
        final Comment comment = (Comment) target.getTag();
        if (comment != null && comment.user != null) {
            if (comment.user.userId == currentUser.userId) {
                dialogRes = R.array.class_feed_dialog_copy_and_delete;
            } else {
                dialogRes = R.array.chat_dialog_copy;
            }
        } else {
            dialogRes = R.array.class_feed_dialog_copy;
        }
        controller.showOperatorDialog(new CommentMenuListener() {
            @Override
            public void onCopy() {
                // The copied text is the whole visible line, so for a comment it includes the
                // author and reply prefix.
                Logger.debug(target.getText().toString());
                ClipboardUtil.copy(target.getText().toString());
            }

            @Override
            public void onReport() {
                ReportActivity.start((Activity) context, vh.bean.feedId);
            }

            @Override
            public void onDelete() {
                // On success the comment is removed from the list and its view from the container.
                // The comment area is hidden once no likes or comments remain, the count is
                // refreshed, and the bean is saved.
                controller.deleteComment(new TaskCallback() {
                    @Override
                    public void onSuccess(Object... args) {
                        List<Comment> comments = vh.bean.feed.commentList;
                        comments.remove(comment);
                        if (StringUtils.isEmpty(vh.bean.feed.likeList)
                                && StringUtils.isEmpty(comments)) {
                            vh.chatLayout.setVisibility(View.GONE);
                        }
                        if (StringUtils.isEmpty(comments)) {
                            vh.replyLayout.setVisibility(View.GONE);
                        }
                        vh.commentContainer.removeView(target);
                        setCommentCount(vh.replyView, comments);
                        saveEntity(FeedBean.class, vh.bean);
                    }

                    @Override
                    public void onFailure() {
                    }
                }, comment);
            }

        }, dialogRes);
    }

    /**
     * On success the local like state is flipped to match the server. Unliking removes the first
     * entry with the current user's id; liking appends currentUser. Then the names, count, icon
     * and comment-area visibility are rebuilt and the bean is saved.
     */
    private void toggleLike(final TextView likeView, final ViewHolder vh) {
        final TextView likeMembersView = vh.likeMembersView;
        final FrameLayout likeLayout = vh.likeLayout;
        final LinearLayout chattingLayout = vh.chatLayout;

        controller.onLikeClicked(new TaskCallback() {

            // Captured when the callback is created, so the result is applied to the feed that was
            // bound when the tap happened.
            Feed feed = vh.bean.feed;

            @Override
            public void onSuccess(Object... args) {

                // A null or empty list is replaced with a new list before any entry is added or
                // removed.
                if (StringUtils.isEmpty(feed.likeList))
                    feed.likeList = new ArrayList<>();

                if (feed.isLiked) {
                    for (int i = 0; i < feed.likeList.size(); ++i) {
                        if (feed.likeList.get(i).getUserId() == currentUser.getUserId()) {
                            feed.likeList.remove(i);
                            break;
                        }
                    }
                } else {
                    feed.likeList.add(currentUser);
                }
                feed.setIsLiked(!feed.isLiked);

                if (StringUtils.notEmpty(feed.likeList)) {
                    SpannableStringBuilder like = buildLikeNames(feed.likeList);
                    like.delete(like.length() - 1, like.length());
                    likeMembersView.setText(like);
                    likeMembersView.setMovementMethod(LinkMovementMethod.getInstance());
                    likeLayout.setVisibility(View.VISIBLE);
                } else {
                    likeLayout.setVisibility(View.GONE);
                }
                setLikeCount(likeView, feed.likeList, feed.isLiked);

                chattingLayout.setVisibility(
                        hasItems(feed.likeList) || hasItems(feed.commentList) ?
                                View.VISIBLE : View.GONE);

                vh.bean.feed = feed;
                saveEntity(FeedBean.class, vh.bean);
                enableClick(likeView);
            }

            @Override
            public void onFailure() {
                enableClick(likeView);
            }
        }, vh.bean.feed);
    }

    /**
     * On success the collected flag is flipped and the count moved with it. For example, 3
     * uncollected becomes 4 collected, and collecting again returns it to 3. Then the label is
     * refreshed, the bean is saved, clicking is turned back on and the first-time hint is checked.
     */
    private void toggleCollect(final TextView collectView, final ViewHolder vh) {

        controller.onCollectClicked(new TaskCallback() {
            @Override
            public void onSuccess(Object... args) {

                vh.bean.feed.setIsCollected(!vh.bean.feed.isCollected);

                if(vh.bean.feed.isCollected){
                    vh.bean.feed.collectedCount += 1;
                }else {
                    vh.bean.feed.collectedCount -= 1;
                }
                setCollectText(collectView, vh.bean.feed.isCollected, vh.bean.feed.collectedCount);
                saveEntity(FeedBean.class, vh.bean);
                enableClick(collectView);
                showFirstCollectHint();
            }

            // Shown once per install, and only inside MainActivity. The check uses key presence,
            // so storing false still marks the hint as seen.
            private void showFirstCollectHint() {
                if (context instanceof MainActivity && !CacheHelper.contains(context, "first_collect_feed")) {
                    CacheHelper.put(context, "first_collect_feed", false);
                    View attachedView = ((MainActivity) context).getRootView();
                    OverlayPopup.showInflatedPopup(context, attachedView, R.layout.activity_first_collect_feed_helper);
                }

            }

            @Override
            public void onFailure() {
                enableClick(collectView);
            }
        }, vh.bean.feed);
    }

    /**
     * Opens the reply input for the tapped comment.
     *
     * @param v
     * @param vh
     */
    private void replyToComment(TextView v, final ViewHolder vh) {
        // Only views tagged with a Comment can be replied to.
        if (!(v.getTag() instanceof Comment))
            return;

        final Comment target = (Comment) v.getTag();
        if (!StringUtils.isEmpty(target)) {
            final UserInfo user = target.user;
            // The input allows 500 characters. On send, addComment runs with the extra args from
            // the input. On success args[0] must be the new comment id as a Long; it is used to
            // build a local Comment whose reply points at the target's author.
            commentInput.setHint("回复:" + UserDisplayUtils.getDisplayName(user));
            commentInput.setMaxLength(500);
            commentInput.show(v, new CommentInputView.SendListener() {
                        @Override
                        public void onSend(final String message, Object[] args2) {
                            controller.addComment(message, new TaskCallback() {
                                @Override
                                public void onSuccess(Object... args) {
                                    if (drafts.containsKey(target.commentId))
                                        drafts.remove(target.commentId);

                                    FeedBean bean = vh.bean;
                                    long commentId = (Long) args[0];
                                    Comment comment = buildComment(commentId, message, bean.feed.feedId);
                                    comment.reply = user;

                                    // The reply goes to the end of the list and the container, and
                                    // the count text is updated directly.
                                    bean.feed.commentList.add(comment);
                                    RichTextView commentView = buildCommentView(message, currentUser, user);
                                    int commentSize = bean.feed.commentList.size();
                                    vh.replyView.setText(commentSize == 0 ? "" : commentSize + "");
                                    vh.commentContainer.addView(commentView);
                                    commentView.setTag(comment);
                                    setItemClickListener(commentView, vh);
                                    setCommentLongClick(commentView, vh);
                                    saveEntity(FeedBean.class, bean);
                                }

                                @Override
                                public void onFailure() {
                                }
                            }, args2);
                        }
                    }, vh.bean.feed,
                    user);

            // A draft listener keyed on this comment id is installed, then any saved text for it
            // is loaded, or the field is cleared.
            saveDraft(commentInput, target.commentId);
            restoreDraft(commentInput, target.commentId);
        }
    }

    /**
     * Works like replyToComment but with no reply target, and the draft is keyed by the feed id.
     */
    private void commentOnFeed(final TextView replyView, final ViewHolder vh) {

        commentInput.setHint("评论");
        commentInput.setMaxLength(500);
        commentInput.show(replyView, new CommentInputView.SendListener() {
                    @Override
                    public void onSend(final String message, Object[] args) {
                        controller.addComment(message, new TaskCallback() {
                            @Override
                            public void onSuccess(Object... args) {
                                if (drafts.containsKey(vh.bean.feedId))
                                    drafts.remove(vh.bean.feedId);

                                Feed feed = vh.bean.feed;
                                // A null or empty comment list is replaced so the first comment
                                // has somewhere to go.
                                if (StringUtils.isEmpty(feed.commentList))
                                    feed.commentList = new ArrayList<>();

                                long commentId = (Long) args[0];
                                Comment comment = buildComment(commentId, message, feed.feedId);

                                RichTextView commentView = buildCommentView(comment.content.getText(), comment.user, null);
                                vh.commentContainer.addView(commentView);
                                feed.commentList.add(comment);
                                setCommentCount(replyView, feed.commentList);

                                // A feed that had no likes or comments had these containers hidden
                                // at bind time, so they are shown for the first comment.
                                vh.chatLayout.setVisibility(View.VISIBLE);
                                vh.replyLayout.setVisibility(View.VISIBLE);
                                vh.commentContainer.setVisibility(View.VISIBLE);

                                commentView.setTag(comment);
                                setItemClickListener(commentView, vh);
                                setCommentLongClick(commentView, vh);

                                vh.bean.feed = feed;
                                saveEntity(FeedBean.class, vh.bean);
                            }

                            @Override
                            public void onFailure() {
                            }
                        }, args);
                    }
                },
                vh.bean.feed);

        saveDraft(commentInput, vh.bean.feedId);
        restoreDraft(commentInput, vh.bean.feedId);
    }

    /**
     * On success the bean leaves the adapter's data list and the database, then the whole list is
     * refreshed. A database error is only printed, and the item is still removed from the list.
     */
    protected void deleteFeed(final ViewHolder vh) {
        controller.bindData(new TaskCallback() {
            @Override
            public void onSuccess(Object... args) {
                data.remove(vh.bean);
                try {
                    DatabaseHelper.getCurrentHelper().getDao(FeedBean.class).delete(vh.bean);
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                ClassFeedAdapter.this.notifyDataSetChanged();
                Logger.debug("ic_delete feed success");
            }

            @Override
            public void onFailure() {
                Logger.debug("ic_delete feed Error");
            }
        }, vh.bean);
    }

    /**
     * Rebuilds the container with every comment and hides the show-more button.
     */
    private void expandComments(TextView expand, ViewHolder vh) {
        vh.commentContainer.removeAllViews();
        addComments(vh, vh.bean.feed.commentList.size());
        expand.setVisibility(View.GONE);
    }

    private void disableClick(View view) {
        view.setClickable(false);
    }

    private void enableClick(View view) {
        view.setClickable(true);
    }

    private <T> boolean hasItems(List<T> items) {
        return !StringUtils.isEmpty(items);
    }

    /**
     * Collected rows use the collected string with the count. Uncollected rows pick a string by
     * role, with a count of 0 shown as empty. Students and parents share one string; teachers and
     * managers use another. Any other role leaves the text as it was.
     */
    private void setCollectText(TextView collectText, boolean isCollected, long collectedCount) {
        if(isCollected){
            collectText.setText(String.format(context.getString(R.string.collect_to_grow_up_album), collectedCount));
        }else {
            boolean isStudent = AccountManager.getInstance().isStudent();
            boolean isParent = AccountManager.getInstance().isParent();
            if(isStudent || isParent){
                collectText.setText(String.format(context.getString(R.string.collected_grow_up_album), collectedCount == 0 ? "" : collectedCount));
            }else if (AccountManager.getInstance().isTeacher() || AccountManager.getInstance().isManager()){
                collectText.setText(context.getString(R.string.collected_grow_up_album_leader, collectedCount == 0 ? "" : collectedCount));
            }
        }
    }

    /**
     * An empty or null list shows the comment prompt instead of a count.
     */
    private void setCommentCount(TextView replyView, List<Comment> comments) {
        if (StringUtils.isEmpty(comments)) {
            replyView.setText(context.getString(R.string.input_comment));
        } else {
            replyView.setText(comments.size() + "");
        }
        replyView.setCompoundDrawables(getIconDrawable(R.drawable.ic_comment), null, null, null);
    }

    /**
     * An empty or null list shows the like prompt. The icon shows the liked state whatever the
     * count.
     */
    private void setLikeCount(TextView likeView, List<UserInfo> likeMembers, boolean isLiked) {
        if (StringUtils.isEmpty(likeMembers)) {
            likeView.setText(context.getString(R.string.like_feed));
        } else {
            likeView.setText(likeMembers.size() + "");
        }

        Drawable icon = isLiked ? getIconDrawable(R.drawable.ic_liked) : getIconDrawable(R.drawable.ic_like);
        likeView.setCompoundDrawables(icon, null, null, null);
    }

    /**
     * setCompoundDrawables draws with the drawable's existing bounds, so these must be set or the
     * icon has no size.
     */
    private Drawable getIconDrawable(int iconResId) {
        Drawable icon = context.getResources().getDrawable(iconResId);
        icon.setBounds(0, 0, icon.getMinimumWidth(), icon.getMinimumHeight());
        return icon;
    }

    /**
     * Builds the local copy of a comment the server just created: the server's id, the current
     * user as author and the device's current time.
     */
    private Comment buildComment(long commentId, String message, long feedId) {
        Comment comment = new Comment();
        comment.commentId = commentId;
        comment.user = AccountManager.getInstance().getCurrentUserInfo();
        comment.content = new LinkText(message);
        comment.feedId = feedId;
        comment.createTime = System.currentTimeMillis();
        return comment;
    }

    /**
     * Produces "author: content " or "author reply target: content ". The reply part needs both a
     * non-null reply user and a non-empty display name. Names are clickable spans, the colon is
     * coloured, and linkify runs over the result.
     */
    private RichTextView buildCommentView(String content, UserInfo user, UserInfo replyUser) {
        View commentLayout = View.inflate(context, R.layout.fragment_class_feed_reply_item, null);
        RichTextView commentView = (RichTextView) commentLayout.findViewById(R.id.fragment_class_group_item_itv);
        String username = UserDisplayUtils.getDisplayName(user);
        String replyName = UserDisplayUtils.getDisplayName(replyUser);
        SpannableStringBuilder ssb = new SpannableStringBuilder(SpanUtils.makeUserClickable(context, username, user.getUserId()));
        String middle = " 回复 ";
        if (StringUtils.notEmpty(replyName) && StringUtils.notEmpty(replyUser)) {
            ssb.append(middle);
            ssb.append(SpanUtils.makeUserClickable(context, replyName, replyUser.getUserId()));
        }

        ssb.append(highlight(": "));
        String limitReply = content + " ";
        ssb.append(limitReply);
        commentView.setGravity(Gravity.CENTER_VERTICAL);
        commentView.setText(ssb);
        SpanUtils.linkify(commentView);
        return commentView;
    }

    /**
     * Colours the whole text with the classGroup cyan colour.
     */
    private SpannableStringBuilder highlight(CharSequence text) {
        SpannableStringBuilder ss = new SpannableStringBuilder(text);
        ss.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.classGroup_tv_cyan)), 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ss;
    }

    /**
     * createOrUpdate inserts the row or updates an existing one. SQL errors are printed and not
     * rethrown, so the views can change even when saving fails.
     */
    private <T> void saveEntity(Class clazz, T obj) {
        try {
            DatabaseHelper.getCurrentHelper().getDao(clazz).createOrUpdate(obj);

        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * The adapter's addComment callbacks read args[0] as the new comment id.
     */
    public interface TaskCallback {
        void onSuccess(Object... args);

        void onFailure();
    }

    public interface CommentMenuListener {
        void onCopy();

        void onReport();

        void onDelete();
    }

    /**
     * Replaces the shared input's text listener, so from now on every change overwrites the draft
     * stored under this id.
     */
    private void saveDraft(CommentInputView commentInput, final long commentId) {
        commentInput.setTextChangeListener(new CommentInputView.DraftListener() {
            @Override
            public void onDraft(String text) {
                drafts.put(commentId, text);
            }
        });
    }

    /**
     * Clearing when there is no draft stops text typed for another row from carrying over.
     */
    private void restoreDraft(CommentInputView commentInput, long commentId) {
        if (drafts.get(commentId) != null) {
            commentInput.setText(drafts.get(commentId));
        } else {
            commentInput.setText("");
        }
    }

}
