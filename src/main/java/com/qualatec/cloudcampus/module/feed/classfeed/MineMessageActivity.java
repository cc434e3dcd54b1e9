/*
 * Shows the current account's message list. Each row is a mini feed saying that someone commented
 * on, liked or saved one of the user's feeds, with a preview of that feed. As PageLoader's data
 * source, the activity fetches pages from the server with a page context that is saved between
 * launches. It keeps loaded items in the statistics DAO and reads them back newest first.
 * onInitView wires the adapter and the loader to the shared feedList and starts a refresh. The
 * title's right text clears every message on the server and, on success, locally.
 */
package com.qualatec.cloudcampus.module.feed.classfeed;

import android.content.Context;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;

import logging.core.Logger;
import com.j256.ormlite.dao.Dao;
import com.qualatec.common.util.StringUtils;
import com.qualatec.framework.util.DateUtils;
import com.qualatec.common.util.ToastUtil;
import com.qualatec.cloudcampus.R;
import com.qualatec.cloudcampus.account.AccountManager;
import com.qualatec.cloudcampus.data.DatabaseHelper;
import com.qualatec.cloudcampus.data.bean.CommonPageContextBean;
import com.qualatec.cloudcampus.module.feed.bean.FeedItemBean;
import com.qualatec.cloudcampus.module.push.CountUtils;
import com.qualatec.cloudcampus.module.report.StatEvent;
import com.qualatec.cloudcampus.net.NetworkManager;
import com.qualatec.cloudcampus.ui.ActivityNavigator;
import com.qualatec.cloudcampus.ui.base.BaseActivity;
import com.qualatec.cloudcampus.ui.base.TitleBarActivity;
import com.qualatec.cloudcampus.util.DensityUtil;
import com.qualatec.cloudcampus.util.SpanUtils;
import com.qualatec.cloudcampus.util.UrlRouter;
import com.qualatec.cloudcampus.util.UserDisplayUtils;
import com.qualatec.cloudcampus.view.image.CircleUrlImageView;
import com.qualatec.cloudcampus.view.UrlImageView;
import com.qualatec.cloudcampus.view.recycler.PageLoader;
import com.qualatec.cloudcampus.view.recycler.PullRecyclerView;
import com.qualatec.cloudcampus.view.recycler.RecyclerAdapter;
import com.qualatec.cloudcampus.view.recycler.RecyclerViewHolder;
import com.qualatec.cloudcampus.view.recycler.layoutmanager.XLinearLayoutManager;
import com.qualatec.cloudcampus.view.text.RichTextView;
import com.qualatec.thrift.cloudcampus.FeedOperation;
import com.qualatec.thrift.cloudcampus.GetMyFeedListRsp;
import com.qualatec.thrift.cloudcampus.LinkText;
import com.qualatec.thrift.cloudcampus.MiniFeed;
import com.qualatec.thrift.cloudcampus.PostFeedActionRsp;
import com.qualatec.thrift.cloudcampus.Share;
import com.qualatec.thrift.cloudcampus.UserInfo;
import com.qualatec.thrift.common.CommonPageContext;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class MineMessageActivity extends TitleBarActivity implements PageLoader.DataSource<FeedItemBean>{
    /**
     * Each loaded page is cached in the statistics table and read back with queryItems below.
     */
    private static final int PAGE_SIZE = 11;
    private static final String TAG = BaseActivity.class.getSimpleName();
    @Bind(R.id.xlv_mine_message)
    PullRecyclerView mPullRecycler;
    @Bind(R.id.mine_message_empty_view_fl)
    FrameLayout emptyLayout;
    private RecyclerAdapter adapter;
    private PageLoader recyclerHelper;
    /**
     * The same list object is handed to both the adapter and the PageLoader, and updateEmptyView
     * and updateRightText read it too.
     */
    private List<FeedItemBean> feedList = new ArrayList<>();
    private boolean hasContent = false;
    /**
     * Paging cursor sent with every non-refresh request and replaced after each successful
     * response; null when nothing was restored.
     */
    private CommonPageContext pageContext = null;

    @Override
    public void onInitTitle() {
        setTitleID(R.string.mine_title_message);
        setRightText(R.string.mine_title_clear);
        setRightTextColor(getResources().getColor(R.color.clear_text_color));
        setBackBtn();
    }

    @Override
    public int getContentView() {
        return R.layout.activity_mine_message;
    }

    @Override
    public void onInitData(Bundle savedInstanceState) {
        super.onInitData(savedInstanceState);
        long accountId =AccountManager.getInstance().getUserId();
        // The "myFeed" key must match the one loadPage saves under, or paging restarts from the
        // first page after every relaunch.
        CommonPageContextBean commonPageContextBean =CommonPageContextBean.restorePageContext("myFeed",accountId);
        if(commonPageContextBean != null){
            pageContext = commonPageContextBean.context;
        }
    }

    @Override
    public void onInitView() {
        super.onInitView();
        mPullRecycler.setLayoutManager(new XLinearLayoutManager(this));
        adapter = new MineMessageAdapter(this,R.layout.activity_mine_message_item_new,feedList);
        mPullRecycler.setAdapter(adapter);
        // Hidden first, then updateEmptyView shows it if the list is still empty.
        emptyLayout.setVisibility(View.GONE);
        recyclerHelper = new PageLoader<>(this,mPullRecycler,adapter,feedList);
        updateEmptyView();
        // The refresh is posted to the view's queue, so it runs after onInitView returns rather
        // than inside it.
        refreshRecycler();
        //清除消息推送
        CountUtils.clearCount("feed.newMyFeed");
    }

    /**
     * Toggles the empty placeholder by whether feedList has items; it is called after every load
     * outcome and after clearing.
     */
    private void updateEmptyView(){
        if(StringUtils.isEmpty(feedList)){
            emptyLayout.setVisibility(View.VISIBLE);
        }else {
            emptyLayout.setVisibility(View.GONE);
        }
    }

    public void refreshRecycler() {
        // Skips the refresh when the view is not bound yet.
        if(mPullRecycler != null) {
            mPullRecycler.post(new Runnable() {
                @Override
                public void run() {
                    mPullRecycler.refresh();
                }
            });
        }
    }
    /**
     * The clear button is clickable and highlighted only when there are rows; an empty or null
     * list disables it and restores clear_text_color.
     */
    public void updateRightText(){
        int commNumber = getResources().getColor(R.color.clear_text_color);
        hasContent = feedList != null && feedList.size() !=0;
        clickableRightText(hasContent);
        setRightTextColor(hasContent ? getResources().getColor(R.color.primary):commNumber);
    }
    @Override
    public void onRightClick(View v) {
        super.onRightClick(v);
        StatEvent.ALBUM_MESSAGE_CLEAR.reportEvent();
        // The request carries the user id. Cached rows and the list are wiped only after the
        // server confirms; on error only the code is logged and nothing changes. If the DAO delete
        // throws, feedList is not cleared either.
        NetworkManager.getInstance().sendFeedActionRequest(new NetworkManager.ResponseCallback<PostFeedActionRsp>() {
            @Override
            public void onSuccess(PostFeedActionRsp postFeedActionRsp) {
                Logger.info("onSuccess");
                try{
                    Dao dao = DatabaseHelper.getCurrentHelper().getStatisticsDao();
                    dao.delete(dao.queryForAll());
                    feedList.clear();
                    adapter.notifyDataSetChanged();
                    updateEmptyView();
                    updateRightText();
                }catch (SQLException e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String message, int type) {
                Logger.info("onError retCode: " + type);
            }
        },FeedOperation.CleanMessages, AccountManager.getInstance().getUserId());

    }

    /**
     * Builds the line as the user's name alone, or as user, separator, reply name, with each name
     * made clickable for its user id. The reply half is added only when both the reply user and
     * its display name are non-empty.
     */
    private void setReplyText(RichTextView replierInfo, UserInfo user, UserInfo reply) {

        final String toUser = UserDisplayUtils.getDisplayName(user);
        final String fromUser = UserDisplayUtils.getDisplayName(reply);
        int start = 0;
        int end = 0;

        SpannableStringBuilder ssb = new SpannableStringBuilder(SpanUtils.makeUserClickable(MineMessageActivity.this, toUser, user.userId));

        if (StringUtils.isNotEmpty(fromUser)&&StringUtils.isNotEmpty(reply)){


        start = ssb.length();
        ssb.append(" 回复 ");
        // end stops before the trailing space, so the 13dp size covers the leading space and the
        // separator word. If the clickable name is 3 characters long, start is 3, the 4-character
        // separator makes the length 7, and the span is [3, 6).
        end = ssb.length() - 1;
        ssb.append(SpanUtils.makeUserClickable(MineMessageActivity.this,fromUser, reply.userId));
        ssb.setSpan(new AbsoluteSizeSpan(DensityUtil.dpToPx(13)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        replierInfo.setText(ssb);
        SpanUtils.linkify(replierInfo);

    }

    /**
     * refresh sends a null context; otherwise the request continues from pageContext. A response
     * with no body or no context counts as a failure and shows a toast. Either way, the empty view
     * and the clear button are updated afterwards.
     */
    @Override
    public void loadPage(final PageLoader.LoadCallback<FeedItemBean> callback, boolean refresh) {
        NetworkManager.getInstance().sendRequestWithContext(new NetworkManager.ResponseCallback<GetMyFeedListRsp>() {
            @Override
            public void onSuccess(GetMyFeedListRsp getMyFeedListRsp) {
                Logger.info("onResponse " + getMyFeedListRsp);
                if(getMyFeedListRsp != null && getMyFeedListRsp.context != null) {
                    pageContext = getMyFeedListRsp.context;
                    CommonPageContextBean.savePageContext("myFeed", pageContext);
                    List<FeedItemBean> serverList = FeedItemBean.fromFeeds(getMyFeedListRsp.feedList);
                    callback.onLoaded(serverList,getMyFeedListRsp.hasMore);
                }else{
                    callback.onLoadFailed();
                    ToastUtil.show(R.string.feed_refresh_error);
                }
                updateEmptyView();
                updateRightText();
            }

            @Override
            public void onError(String message, int retCode) {
                updateEmptyView();
                callback.onLoadFailed();
                updateRightText();
                ToastUtil.show(R.string.feed_refresh_error);
                Logger.info("onErrorResponse---msg::  " + message + "  retCode::" + retCode);
            }
        },refresh ? null : pageContext);
    }

    /**
     * Number of cached rows; 0 when the query fails.
     */
    @Override
    public int getTotalCount() {
        int count = 0;
        try {
            count = (int) DatabaseHelper.getCurrentHelper().getStatisticsDao().countOf();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return count;
    }

    /**
     * Reads rows newest first by the time column, so begin 20 with len 10 returns the 21st to 30th
     * newest. Returns null on a database error.
     */
    @Override
    public List<FeedItemBean> queryItems(long begin, long len) {
        List<FeedItemBean> list = null;
        try {
            list = DatabaseHelper.getCurrentHelper().getStatisticsDao().queryBuilder()
                        .orderBy("time",false)
                        .offset(begin)
                        .limit(len)
                        .query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Deletes every cached row, then upserts the new list; an exception stops the loop and leaves
     * only the rows written so far.
     */
    @Override
    public void replaceAll(List<FeedItemBean> list) {
        try {
            Dao dao = DatabaseHelper.getCurrentHelper().getStatisticsDao();
            dao.delete(dao.queryForAll());
            for (FeedItemBean v : list) {
                dao.createOrUpdate(v);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * createOrUpdate keys on the item's id, so an item already cached is overwritten instead of
     * duplicated.
     */
    @Override
    public void saveItems(List<FeedItemBean> list) {
        try {
            for (FeedItemBean v : list) {
                DatabaseHelper.getCurrentHelper().getStatisticsDao().createOrUpdate(v);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    class MineMessageAdapter extends RecyclerAdapter<FeedItemBean> {
        public MineMessageAdapter(Context context, int layoutId, List<FeedItemBean> data) {
            super(context, layoutId, data);
        }
        /**
         * Nothing is bound when the item has no mini feed.
         */
        @Override
        protected void convert(RecyclerViewHolder holder, final FeedItemBean item) {
            LinearLayout itemLayout = (LinearLayout) holder.getView(R.id.mini_feed_layout);
            CircleUrlImageView userAvatar = (CircleUrlImageView) holder.getView(R.id.mini_feed_avatar);
            RichTextView replier = (RichTextView) holder.getView(R.id.mini_feed_replier_info);
            RichTextView comment = (RichTextView) holder.getView(R.id.mini_feed_comment);
            TextView time = (TextView) holder.getView(R.id.mini_feed_time);
            RichTextView originFeedContent = (RichTextView) holder.getView(R.id.mini_feed_content_preview);
            UrlImageView originFeedImg = (UrlImageView) holder.getView(R.id.mini_feed_img_preview);
            final MiniFeed miniFeed = item.miniFeed;
            if(miniFeed != null) {
                setReplyText(replier, miniFeed.user, miniFeed.reply);
                userAvatar.setUrl(miniFeed.user.avatarURL);
                time.setText(DateUtils.formatTime(miniFeed.createTime));
                int miniFeedType = miniFeed.getType();
                LinkText content = null;
                boolean isText = false;
                boolean isSaved = false;
                boolean isLiked = false;
                // Types 1 and 4 show the comment text; 2 and 3 show fixed liked and saved
                // messages; any other type leaves the line blank.
                switch (miniFeedType) {
                    case 1:
                    case 4:
                        content = miniFeed.getContent();
                        isText = true;
                        break;
                    case 2:
                        isLiked = true;
                        break;
                    case 3:
                        isSaved = true;
                        break;
                }
                // Cleared first because holders are reused, and otherwise a row of an unhandled
                // type would keep the previous row's text.
                comment.setText("");
                if (isText) {
                    comment.setText(content.getText());
                }
                if (isSaved) {
                    comment.setText("收藏了你的动态");
                }
                if (isLiked) {
                    comment.setText("赞了你的动态");
                }
                // The preview uses the original feed: its first photo if there is one, and for
                // feedType 1 the share title, when a share is present, in place of the text.
                LinkText miniFeedContent = miniFeed.getOrigin().getContent();
                String miniFeedImg = "";
                List<String> imgs = miniFeed.getOrigin().getPhotoList();
                int feedType = miniFeed.getOrigin().feedType;
                if (!StringUtils.isEmpty(imgs)) {
                    miniFeedImg = imgs.get(0);
                }
                if(feedType == 1){
                    Share share = miniFeed.getOrigin().share;
                    if (StringUtils.isNotEmpty(share)){
                        miniFeedContent = new LinkText(share.title);
                    }
                }
                // With a photo, the image is shown and missing text gets a fixed image label;
                // without one, the image is hidden and missing text gets a fixed placeholder.
                if (!StringUtils.isEmpty(miniFeedImg)) {
                    originFeedImg.setVisibility(View.VISIBLE);
                    originFeedImg.setUrl(miniFeedImg);
                    if (!StringUtils.isEmpty(miniFeedContent)){
                        originFeedContent.setText(miniFeedContent.getText());
                    }else {
                        originFeedContent.setText("图片：");
                    }
                }else {
                    originFeedImg.setVisibility(View.GONE);
                    if (!StringUtils.isEmpty(miniFeedContent)){
                        originFeedContent.setText(miniFeedContent.getText());
                    }else{
                        originFeedContent.setText("无");
                    }
                }
                // A row tap opens the mini feed's jump URL through UrlRouter; an avatar tap opens
                // the profile of the mini feed's user.
                itemLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Logger.info("jumpUrl=" + item.miniFeed.jumpURL);
                        UrlRouter.getInstance().open(MineMessageActivity.this,item.miniFeed.getJumpURL());
                    }
                });
                userAvatar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ActivityNavigator.openUserProfile(MineMessageActivity.this,String.valueOf(item.miniFeed.user.userId));
                    }
                });
            }
        }
    }
}
