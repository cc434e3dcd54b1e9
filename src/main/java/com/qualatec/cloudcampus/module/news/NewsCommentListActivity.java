/*
 * Shows one news item's web page in a list header and a paged list of reader comments below it.
 * Users can comment, reply, like and delete comments, and can share, collect and like the news
 * itself. onInitData reads the id and a locally stored copy of the news. onInitView builds the
 * list and header, then loadNewsDetail fetches the detail together with the first comment page.
 * Later pages and tab switches go through loadComments, where mRefresh and mPageContext decide
 * whether the list is replaced or extended. mReplyCommentId turns the next send into a reply until
 * resetReplyState clears it. mCommentPosted makes finish return result 1.
 */
package com.qualatec.cloudcampus.module.news;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import butterknife.Bind;

import com.qualatec.common.util.DialogUtil;
import com.qualatec.common.util.StringUtils;
import com.qualatec.base.helper.CacheHelper;
import com.qualatec.framework.util.DateUtils;
import com.qualatec.common.util.PathUtil;
import com.qualatec.common.util.ToastUtil;
import com.qualatec.cloudcampus.R;
import com.qualatec.cloudcampus.account.AccountManager;
import com.qualatec.cloudcampus.data.BaseDao;
import com.qualatec.cloudcampus.event.NewsChangedEvent;
import com.qualatec.cloudcampus.data.bean.CommonPageContextBean;
import com.qualatec.cloudcampus.image.ImageLoaderUtils;
import com.qualatec.cloudcampus.module.report.StatEvent;
import com.qualatec.cloudcampus.net.NetworkManager;
import com.qualatec.cloudcampus.player.ShareHelper;
import com.qualatec.cloudcampus.util.OverlayPopup;
import com.qualatec.cloudcampus.module.feed.activities.view.NewsTabView;
import com.qualatec.cloudcampus.module.feed.activities.view.ShareView;
import com.qualatec.cloudcampus.module.news.bean.NewsBean;
import com.qualatec.cloudcampus.module.news.bean.NewsCollectBean;
import com.qualatec.cloudcampus.ui.base.TitleBarActivity;
import com.qualatec.cloudcampus.view.adapter.BaseListAdapter2;
import com.qualatec.cloudcampus.view.adapter.ViewHolder;
import com.qualatec.cloudcampus.view.image.CircleUrlImageView;
import com.qualatec.cloudcampus.view.InputBarLayout;
import com.qualatec.cloudcampus.view.listview.XListView;
import com.qualatec.cloudcampus.view.text.RichTextView;
import com.qualatec.thrift.cloudcampus.GetNewsCommentListRsp;
import com.qualatec.thrift.cloudcampus.GetNewsDetailRsp;
import com.qualatec.thrift.cloudcampus.News;
import com.qualatec.thrift.cloudcampus.NewsCommentDetail;
import com.qualatec.thrift.cloudcampus.PostNewsActionRsp;
import com.qualatec.thrift.cloudcampus.PostWriteCommentRsp;
import com.qualatec.thrift.cloudcampus.UserChip;
import com.qualatec.thrift.common.CommonPageContext;

import java.util.ArrayList;
import java.util.List;

import logging.core.Logger;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;

import rx.functions.Action1;

public class NewsCommentListActivity extends TitleBarActivity implements InputBarLayout.InputListener{

    private static final String TAG = NewsCommentListActivity.class.getSimpleName();
    /**
     * Message code handled by mHandler; handling it only resets the reply input state and does not
     * reload any comments.
     */
    private static final int MSG_REFRESH_COMMENTS = 1;

    /**
     * Tab index 0 maps to comment type 2 in the tab listener, and index 1 maps to type 1.
     */
    private static final int TAB_HOT = 0;
    /**
     * Intent key for the news id; onInitData accepts the extra either as a long or as a string
     * parsed with Long.decode.
     */
    public static final String EXTRA_NEWS_ID = "newsId";
    /**
     * List header holding the news web view, the share panel and the sort tabs. It is created in
     * initHeader, so it stays null until onInitView has run, and the lifecycle methods below rely
     * on that.
     */
    private ShareView mHeaderView;

    private BaseDao<NewsBean,Long> mNewsDao;
    private BaseDao<NewsCollectBean,Long> mNewsCollectDao;

    /**
     * Filled by bindNewsHeader from the loaded detail; onRightClick opens the share panel only
     * after mShareUrl is non-empty.
     */
    private String mShareUrl;
    private String mShareSummary;
    private String mShareTitle;
    private String mShareBannerUrl;

    /**
     * Holds the resume timestamp until onPause overwrites it with the elapsed milliseconds for the
     * stat report.
     */
    private long mOpenTime;

    @Bind(R.id.amusement_feed_list)
    XListView mXlistView;

    @Bind(R.id.item_news_comment_input)
    InputBarLayout mInputBarLayout;

    @Bind(R.id.news_empty_view)
    TextView emptyText;

    private long mNewsId;
    /**
     * Starts as the stored local copy, if there is one, and is replaced by the server detail; it
     * is null-checked wherever it is used because neither source has to yield it.
     */
    private News mNews;

    /**
     * Backing list handed to mCommentAdapter; appendComments clears or extends it before notifying
     * the adapter.
     */
    private List<NewsCommentDetail> mCommentList;
    BaseListAdapter2<NewsCommentDetail> mCommentAdapter;
    /**
     * Set when a comment is posted or a commentAdded event arrives; finish turns it into result
     * code 1.
     */
    boolean mCommentPosted = false;
    /**
     * True means the next comment request is sent without a page context and its response replaces
     * the list. onLoadMore sets it false so the next page is appended.
     */
    private boolean mRefresh = true;
    /**
     * Server paging cursor. It is restored from CommonPageContextBean, overwritten by each
     * response and cleared on a tab change.
     */
    private CommonPageContext mPageContext;
    /**
     * Sort type sent with comment requests: 2 for the hot tab and 1 for the other tab. The detail
     * response can override it.
     */
    private int mCommentType = 2;
    /**
     * Id of the comment being answered. 0 means a plain comment, and this value is sent with every
     * post from onSend.
     */
    private long mReplyCommentId = 0;

    /**
     * Runs on the main looper, so handling a message may touch views directly.
     */
    Handler mHandler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case MSG_REFRESH_COMMENTS:
                    resetReplyState();
                    break;
            }
        }
    };

    @Override
    public void onInitTitle() {
        setBackBtn();
        setRightBtn(R.drawable.amusement_share);
    }

    /**
     * Reads the id, seeds mNews from local storage and prepares the input bar before any network
     * request. This activity is registered as the input listener, so sends and keyboard hides come
     * back to it.
     */
    @Override
    public void onInitData(Bundle savedInstanceState) {
        super.onInitData(savedInstanceState);
        mCommentList  = new ArrayList<NewsCommentDetail>();
        mNewsId = getIntent().getLongExtra(EXTRA_NEWS_ID,-1);
        // A value of -1 means the extra was not stored as a long, so the same key is read as a
        // string. Long.decode accepts decimal, 0x or # hex and leading-zero octal; for example,
        // "0x1F" becomes 31.
        mNewsId = mNewsId==-1 ? Long.decode(getIntent().getStringExtra(EXTRA_NEWS_ID)):mNewsId;
        mNewsDao = new BaseDao<NewsBean,Long>(NewsBean.class);
        mNewsCollectDao = new BaseDao<NewsCollectBean,Long>(NewsCollectBean.class);
        // Tries the news table first and then the collected-news table, so header and button data
        // can exist before the network answers.
        NewsBean news = mNewsDao.queryForId(mNewsId);
        if (news != null) {
            mNews = news.news;
        }else{
            NewsCollectBean newsCollect = mNewsCollectDao.queryForId(mNewsId);
            if (StringUtils.isNotEmpty(newsCollect)){
                mNews = newsCollect.news;
            }
        }

        mInputBarLayout.setVisibility(View.VISIBLE);
        mInputBarLayout.setHint(getString(R.string.news_comment_hint));
        mInputBarLayout.setCheckBtn(17);
        mInputBarLayout.setOnInputListener(this);
    }

    /**
     * Loads the news page into the header web view and passes the title, formatted url, summary
     * and banner to its share panel. The share fields read mNews, which loadNewsDetail has just
     * set to this same object.
     */
    private void bindNewsHeader(News newsDetail) {
        if (StringUtils.isNotEmpty(newsDetail)) {
            mHeaderView.setWebViewUrl(newsDetail.h5Url);
            mHeaderView.setShareInfo(newsDetail.title, PathUtil.formatUrl(newsDetail.h5Url),newsDetail.summary,newsDetail.bannerUrl,0);
            mShareTitle = mNews.title;
            mShareSummary = mNews.summary;
            mShareBannerUrl = mNews.bannerUrl;
            mShareUrl = newsDetail.h5Url;
        }
    }

    /**
     * Must run before anything touches mHeaderView. The list stays invisible and the progress
     * dialog stays open until the header calls onShareStart.
     */
    private void  initHeader(){
        mHeaderView = new ShareView(this);
        mHeaderView.setShareLoadListener(new ShareView.ShareLoadListener() {
            @Override
            public void onShareItemClick(AdapterView<?> parent, View view, int position, long id) {
                StatEvent.NEWSDETAIL_PAGE_BOTTOMSHARE_BTN.reportEventWithType(position + "");
                // Only position 4 of the header's share panel posts action 6 for this news, with
                // -1 as the comment id. The outcome only shows a success or failure toast.
                if (position == 4) {
                    NetworkManager.getInstance().postNewsAction(mNewsId, (short) 6,-1).subscribe(new Action1<PostNewsActionRsp>() {
                        @Override
                        public void call(PostNewsActionRsp postNewsActionRsp) {
                            ToastUtil.show("分享成功");
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            ToastUtil.show("分享失败");
                        }
                    });

                }
            }

            @Override
            public void onShareStart() {
                mXlistView.setVisibility(View.VISIBLE);
                dismissProgressDialog();
                showLikeTip();
            }
        });
        mXlistView.addHeaderView(mHeaderView);
    }

    @Override
    public int getContentView() {
        return R.layout.activity_news_comment_layout;
    }

    /**
     * Builds the adapter, paging, tabs and touch handling for the comment list, then starts the
     * first network load. The list stays invisible until the header reports onShareStart.
     */
    @Override
    public void onInitView() {
        mXlistView.setVisibility(View.INVISIBLE);
        // The saved cursor is keyed by "newsList" plus the news id and by the current user id; for
        // example, news 42 uses "newsList42".
        CommonPageContextBean pageContextBean = CommonPageContextBean.restorePageContext("newsList"+mNewsId, AccountManager.getInstance().getUserId());
        if (pageContextBean != null)
            mPageContext = pageContextBean.context;
        // Binds one comment row, including its like, reply and delete handlers. Each handler
        // captures that row's detail object.
        mCommentAdapter = new BaseListAdapter2<NewsCommentDetail>(this, R.layout.item_news_cmment_layout,mCommentList) {
            @Override
            protected void convert(ViewHolder viewHolder, final NewsCommentDetail detail) {
                CircleUrlImageView mAvatar = (CircleUrlImageView) viewHolder.getView(R.id.item_news_comment_avatar);
                TextView mName = (TextView) viewHolder.getView(R.id.item_news_comment_name);
                TextView mSchool = (TextView) viewHolder.getView(R.id.item_news_comment_school);
                RichTextView mContent = (RichTextView) viewHolder.getView(R.id.item_news_comment_content);
                TextView mTime = (TextView) viewHolder.getView(R.id.item_news_comment_time);
                TextView mLike = (TextView) viewHolder.getView(R.id.item_news_comment_like);
                TextView mReply = (TextView) viewHolder.getView(R.id.item_news_comment_reply);
                TextView mDel = (TextView) viewHolder.getView(R.id.item_news_comment_del);

                TextView replyName = (TextView) viewHolder.getView(R.id.reply_comment_name);
                TextView replySchool = (TextView) viewHolder.getView(R.id.reply_comment_school);
                TextView replyContent = (TextView) viewHolder.getView(R.id.reply_comment_cotent);
                View replyRoot = viewHolder.getView(R.id.comment_reply_layout);

                UserChip userChip = detail.creator;
                String avatar = "";
                String name = "";
                String school = "";
                boolean isSelf = false;
                // A comment with no creator shows an empty avatar, name and school and never shows
                // the delete button.
                if (StringUtils.isNotEmpty(userChip)) {
                    avatar = userChip.avatarURL;
                     name=userChip.name;
                     school =userChip.school;
                    isSelf = isCurrentUser(userChip);
                }
                String content = detail.content;
                String time=DateUtils.formatTime(detail.commentTime);
                long likeCount = detail.praiseCount;
                // The reply button shows the reply count when it is positive and the word for
                // reply otherwise.
                if (detail.replyCount >0 ) {
                    mReply.setText(String.valueOf(detail.replyCount));
                }else {
                    mReply.setText("回复");
                }
                ImageLoaderUtils.displayAvatar(avatar, mAvatar);
                mName.setText(name);
                mSchool.setText(school);
                mContent.setText(content);
                mTime.setText(time);
                mDel.setVisibility(isSelf?View.VISIBLE:View.GONE);
                // A quoted original comment appears in the nested reply layout. The layout is
                // hidden explicitly otherwise because row views are reused.
                if (StringUtils.isNotEmpty(detail.originRefComment)){
                    replyRoot.setVisibility(View.VISIBLE);
                    replyName.setText(detail.originRefComment.creator.getName());
                    replySchool.setText(detail.originRefComment.creator.getSchool());
                    replyContent.setText(detail.originRefComment.content);
                }else{
                    replyRoot.setVisibility(View.GONE);
                }

                setLikeView(mLike, likeCount, detail.isLiked);

                mLike.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 3 cancels the like, 2 likes the comment
                        short action = detail.isLiked ? (short) 3 : (short) 2;
                        doCommentAction(action,detail);
                    }
                });

                mReply.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Storing the target id makes the next onSend post a reply. The keyboard
                        // opens and the hint names the person being answered.
                        mReplyCommentId = detail.commentId;
                        mInputBarLayout.switchToKeyboardInputMode();
                        mInputBarLayout.setHint("回复:"+detail.creator.getName());
                    }
                });
                mDel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Delete, action 1, is sent only after the user confirms the dialog.
                        DialogUtil.showConfirmDialog(NewsCommentListActivity.this, "确定删除吗?", new DialogUtil.DialogCallback() {
                            @Override
                            public void onConfirm() {
                                doCommentAction((short) 1,detail);
                            }

                            @Override
                            public void onCancel() {
                            }
                        });
                    }
                });
            }
        };
        mXlistView.setAdapter(mCommentAdapter);
        // Pull-to-refresh is off. Reaching the bottom triggers onLoadMore, which appends the next
        // page using the stored cursor.
        mXlistView.setPullRefreshEnable(false);
        mXlistView.setAutoLoadEnable(true);
        mXlistView.setXListViewListener(new XListView.XListViewListener() {
            @Override
            public void onRefresh() {
            }
            @Override
            public void onLoadMore() {
                mRefresh = false;
                loadComments();
            }
        });
        mRefresh = true;
        initHeader();
        // Switching tabs drops the cursor and sets refresh, so the list is replaced with the first
        // page in the new order. Positions other than 0 and 1 keep the previous type but still
        // reload.
        mHeaderView.getTabView().setTabChangedListener(new NewsTabView.TabChangedListener() {
            @Override
            public void onTabChanged(int position) {
                mRefresh = true;
                mPageContext = null;
                switch (position){
                    case TAB_HOT:
                        StatEvent.NEWS_ALL_COMMENT_PAGE_HOTBTN_CLICKED.reportEvent();
                        mCommentType = 2;
                        break;
                    case 1:
                        StatEvent.NEWS_ALL_COMMENT_PAGE_NEWBTN_CLICKED.reportEvent();
                        mCommentType = 1;
                        break;
                }
                loadComments();
            }
        });

        // 取消回复状态
        mXlistView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (mReplyCommentId != 0) {
                    resetReplyState();
                }

                // Returning false leaves scrolling and clicks to the list, while any touch on it
                // abandons a pending reply.
                return false;
            }
        });
        loadNewsDetail();
    }
    /**
     * The detail response carries both the news and its first comment page, so one call fills the
     * header, cursor, sort type, load-more state and list. An empty response binds nothing. An
     * error replaces the screen with emptyText.
     */
    private void loadNewsDetail() {
        showProgressDialog("加载中...");
        NetworkManager.getInstance().getNewsDetail(mNewsId).subscribe(new Action1<GetNewsDetailRsp>() {
            @Override
            public void call(GetNewsDetailRsp pullNewsRsp) {
                if (StringUtils.isNotEmpty(pullNewsRsp)){
                    mNews = pullNewsRsp.newsDetail;
                    bindNewsHeader(pullNewsRsp.newsDetail);
                    mPageContext = pullNewsRsp.commentList.context;
                    mCommentType = pullNewsRsp.commentList.type;
                    // The server chose type 1, so the tab view is moved to index 1 to match the
                    // list order.
                    if (mCommentType == 1) {
                        mHeaderView.getTabView().setTab(1);
                    }
                    setLoadEnable(pullNewsRsp.commentList.hasMore);
                    updateTopRightButtons();

                    // mRefresh is still true from onInitView here, so this first page replaces the
                    // list instead of being appended.
                    appendComments(pullNewsRsp.commentList.commentList);

                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                Logger.debug("get newsdetail error~"+throwable.getMessage());
                showLoadError(throwable);
            }
        });
    }

    /**
     * Hides the list and the input bar and shows the throwable's message, falling back to the
     * load_error string when the message is null.
     */
    private void showLoadError(Throwable throwable) {
        emptyText.setVisibility(View.VISIBLE);
        mXlistView.setVisibility(View.GONE);
        mInputBarLayout.setVisibility(View.GONE);
        dismissProgressDialog();
        emptyText.setText(throwable.getMessage() != null ? throwable.getMessage(): getString(R.string.load_error));
    }

    @Override
    public void onRightClick(View view) {
        StatEvent.NEWS_DETAIL_PAGE_SHAREBTN_CLICKED.reportEvent();
        if (!StringUtils.isEmpty(mShareUrl)){
            final ShareHelper.Builder shareHelper = ShareHelper.builder()
                    .setTitle(mShareTitle)
                    .setContent(mShareSummary)
                    .setUrl(PathUtil.formatUrl(mShareUrl))
                    .setImagePath(mShareBannerUrl);

            if (!AccountManager.getInstance().isVisitor()) {
                shareHelper.addItem(R.drawable.share_class, "班级圈");
            }
            final ShareHelper helper = shareHelper.build();

           helper.show(this, new ShareHelper.OnShareItemClickListener() {
               @Override
               public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                   StatEvent.NEWS_DETAIL_PAGE_SHARE_ITEM_CLICKED.reportEventWithType(helper.getItemName(position));
                // Only position 0 posts share action 6; every position reports the stat with its
                // item name.
                if (position == 0 ) {
                    NetworkManager.getInstance().postNewsAction(mNewsId, (short) 6,-1).subscribe(new Action1<PostNewsActionRsp>() {
                        @Override
                        public void call(PostNewsActionRsp postNewsActionRsp) {
                            ToastUtil.show("分享成功");
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            ToastUtil.show("分享失败");
                        }
                    });
                }
            }
        });
        }

    }

    @Override
    public void onRightBtnTwoClick(View view) {
        StatEvent.NEWS_DETAIL_PAGE_COLLECTIONBTN_CLICKED.reportEvent();
        NetworkManager.getInstance().postNewsAction(mNewsId,getCollectAction(),-1).subscribe(new Action1<PostNewsActionRsp>() {
            @Override
            public void call(PostNewsActionRsp postNewsActionRsp) {
                if (mNews != null) {
                    if (mNews.isCollected) {
                        ToastUtil.showMessage("已取消");
                    }else {
                        ToastUtil.showMessage("已收藏");
                    }
                    mNews.setIsCollected(!mNews.isCollected);
                }
                EventBus.getDefault().post(new NewsChangedEvent(mNews));
                updateTopRightButtons();
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                ToastUtil.showMessage("收藏失败");
            }
        });
    }

    private short getCollectAction(){
        // Returns 5 when the news is already collected, 4 when it is not, and -1 when no news is
        // loaded.
        return (mNews != null ? (mNews.isCollected ? (short) 5 : (short) 4) : (short) -1);
    }

    @Override
    public void onRightBtnThreeClick(View view) {
      StatEvent.NEWSDETAIL_PAGE_LIKE_BTN.reportEvent();
          NetworkManager.getInstance().postNewsAction(mNewsId,getLikeAction(),-1).subscribe(new Action1<PostNewsActionRsp>() {
              @Override 
              public void call(PostNewsActionRsp postNewsActionRsp) {
                  if (mNews != null) {
                      if (mNews.isLiked) {
                          ToastUtil.showMessage("已取消");
                      }else {
                          ToastUtil.showMessage("已点赞");
                      }
                      mNews.setIsLiked(!mNews.isLiked);
                  }
                  EventBus.getDefault().post(new NewsChangedEvent(mNews));
                  updateTopRightButtons();
              }
          }, new Action1<Throwable>() {
              @Override
              public void call(Throwable throwable) {
                  ToastUtil.showMessage("点赞失败");
              }
          });
    }
    
    private short getLikeAction(){
        // Returns 8 when the news is already liked, 7 when it is not, and -1 when no news is
        // loaded.
        return (mNews!=null?(mNews.isLiked? (short) 8 : (short) 7):(short) -1);
    }

    /**
     * With mRefresh true the cursor is withheld so the server returns the first page; otherwise
     * mPageContext continues from the last response. On success the new cursor is stored, rows are
     * merged and load-more stays enabled only if hasMore. On failure loading stops, load-more is
     * disabled and the header's empty state is updated.
     */
    private void loadComments(){
        NetworkManager.getInstance().getNewsCommentList(mRefresh?null :mPageContext,mNewsId,(short)mCommentType)
                .subscribe(new Action1<GetNewsCommentListRsp>() {
                    @Override
                    public void call(GetNewsCommentListRsp  rsp) {
                        Logger.debug("get data from net success");
                        mPageContext = rsp.context;
                        appendComments(rsp.commentList);
                        stopLoading();
                        setLoadEnable(rsp.hasMore);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Logger.debug("get data from net error");
                        stopLoading();
                        setLoadEnable(false);
                        updateEmptyView();
                    }
                });
    }

    /**
     * Auto-load and pull-load are toggled together so the list asks for another page only while
     * the server reports more.
     */
    private void setLoadEnable(boolean hasMore) {
        mXlistView.setAutoLoadEnable(hasMore);
        mXlistView.setPullLoadEnable(hasMore);
    }

    private void stopLoading() {
        mXlistView.stopRefresh();
        mXlistView.stopLoadMore();
    }

    /**
     * Replaces the list when mRefresh is true and appends otherwise. A null or empty page still
     * clears on refresh, so a refreshed tab without comments shows the empty state. For example,
     * 10 rows plus a load-more page of 10 gives 20 rows, while a refresh page of 10 gives 10.
     */
    private void appendComments(List<NewsCommentDetail> rsp) {
        updateEmptyView();
        if (mRefresh) {
            mCommentList.clear();
        }
        if (StringUtils.isEmpty((Object)rsp)) {
            updateEmptyView();
            mCommentAdapter.notifyDataSetChanged();
        } else {
            mCommentList.addAll(rsp);
            updateEmptyView();
            mCommentAdapter.notifyDataSetChanged();
        }
    }

    private void updateEmptyView() {
        // The header shows its empty state exactly while mCommentList has no rows.
        if (StringUtils.isEmpty(mCommentList)){
            mHeaderView.setEmptyView(true);
        }else {
            mHeaderView.setEmptyView(false);
        }
    }

    // Shows the like tip only the first time
    private synchronized void showLikeTip() {

        // Only the presence of the news_like_tip key is checked, and the stored false is never
        // read. The key is written before the popup is shown, and the method is synchronized, so a
        // second call finds the key and skips the popup.
        if (!CacheHelper.contains(NewsCommentListActivity.this,"news_like_tip")) {
            CacheHelper.put(NewsCommentListActivity.this,"news_like_tip",false);
            OverlayPopup.showInflatedPopup(NewsCommentListActivity.this, getRootView(),R.layout.activity_first_news_tip);
        }
    }

    /**
     * Compares the creator's user id with the logged-in id by value; callers pass a non-null
     * creator.
     */
    public boolean isCurrentUser(UserChip user) {
        return AccountManager.getInstance().getUserId() == user.userId;
    }

    /**
     * Icons follow mNews flags, and a null mNews shows the uncollected and unliked icons.
     */
    private void updateTopRightButtons() {
        setRightBtnTwoRes(mNews!=null && mNews.isCollected? R.drawable.navi_marked:R.drawable.navi_mark);
        if (mNews != null && mNews.isLiked) {
            setRigthBtnThree(R.drawable.news_liked);
        }else {
            setRigthBtnThree(R.drawable.news_like);
        }
    }

    @Override
    public boolean canSwipeBack() {
        return true;
    }


    /**
     * Posts the comment action with the comment's id and passes the same action code to the
     * success or error handler, which decide what changes.
     */
    private void doCommentAction(final short action, final NewsCommentDetail commentDetail) {
        NetworkManager.getInstance().postNewsAction(mNewsId,action,commentDetail.commentId).subscribe(new Action1<PostNewsActionRsp>() {
            @Override
            public void call(PostNewsActionRsp rsp) {
                onCommentActionSuccess(action,commentDetail);
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                onCommentActionError(action);
            }
        });
    }

    /**
     * Updates the row object in place and redraws. For example, praiseCount 4 with action 2 gives
     * isLiked true and a count of 5, and action 3 then gives false and 4. The += writes the field
     * and also passes the new value to the setter.
     */
    private void onCommentActionSuccess(short action, NewsCommentDetail comment) {
        switch (action){
            case 2:
                comment.setIsLiked(!comment.isLiked);
                comment.setPraiseCount(comment.praiseCount+=1);
                break;
            case 3:
                comment.setIsLiked(!comment.isLiked);
                comment.setPraiseCount(comment.praiseCount-=1);
                break;
            case 1:
                // Removes the row both through the adapter and from mCommentList, the list the
                // adapter was built with.
                mCommentAdapter.remove(comment);
                mCommentList.remove(comment);
                ToastUtil.show("删除成功");
                break;
            default:break;
        }
        mCommentAdapter.notifyDataSetChanged();
    }
    private void onCommentActionError(short action) {
        // Only a failed delete shows a toast; like and unlike failures change nothing visible.
        switch (action){
            case 1:
                ToastUtil.show("删除评论失败");
                break;
            default:break;

        }
    }

    /**
     * Zero likes shows the word for like; otherwise it shows the count followed by a space. The
     * left icon reflects isLiked.
     */
    private void setLikeView(TextView appraise,long praiseCount,boolean isLiked) {
        if (praiseCount == 0) {
            appraise.setText("赞");
        }else {
            appraise.setText(String.valueOf(praiseCount) + " ");
        }
        appraise.setCompoundDrawables(isLiked?loadDrawable(R.drawable.ic_liked) :loadDrawable(R.drawable.ic_like), null, null, null);
    }
    private Drawable loadDrawable(int resId){
        // setCompoundDrawables draws a drawable only with explicit bounds, so the bounds are set
        // to the drawable's minimum size here.
        Drawable drawable = getResources().getDrawable(resId);
        drawable.setBounds(0,0,drawable.getMinimumWidth(),drawable.getMinimumHeight());
        return drawable;
    }

    @Override
    public boolean hasEventBus() {
        return true;
    }

    /**
     * Runs on the main thread. An event with a non-empty newComment resets to the first page and
     * reloads. An event with commentAdded set marks that a comment was posted, so finish reports
     * it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(NewsChangedEvent event) {
        if (event != null && StringUtils.isNotEmpty(event.newComment)) {
            mRefresh = true;
            loadComments();
        }
        if (event != null && event.commentAdded) {
            mCommentPosted = true;
        }
    }

    @Override
    public void finish() {
        // Result code 1 tells the caller that a comment was posted during this visit.
        if (mCommentPosted) {
            setResult(1);
        }
        super.finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Records the start time for the reading-duration stat and resumes the header web view.
        mOpenTime = System.currentTimeMillis();
        mHeaderView.onResume();
    }

    @Override
    protected void onPause() {
        mHeaderView.onPause();
        // Converts mOpenTime into elapsed milliseconds; for example, resuming at 1000 and pausing
        // at 6000 gives 5000. It is reported with the news title (null before the news loads) and
        // the user's identity tag.
        mOpenTime = System.currentTimeMillis() - mOpenTime;
        String newTitle = mNews != null ? mNews.getTitle() : null;
        StatEvent.NEWS_DETAIL_OPEN_TIME.putParam("title", newTitle).putParam("role", AccountManager.getInstance().getIdentityTag()).setDuration(DateUtils.formatDuration(mOpenTime)).report();
        super.onPause();
    }

    @Override
    public void onInputShown() {

    }

    @Override
    public void onSend(String contentStr) {
        if (StringUtils.isEmpty(contentStr.trim())) {
            ToastUtil.show("评论过内容不能为空");
        } else {
            NetworkManager.getInstance().postWriteComment(mNewsId, contentStr,mInputBarLayout.isSyncChecked(), mReplyCommentId).subscribe(new Action1<PostWriteCommentRsp>() {
                @Override
                public void call(PostWriteCommentRsp postWriteCommentRsp) {
                    NewsCommentDetail detail = postWriteCommentRsp.commentDetail;
                    Logger.debug("comment news success ~ ");
                    if (mNews != null) {
                        // The += updates the field and passes the new count to the setter, so a
                        // count of 3 becomes 4.
                        mNews.setCommentCount(mNews.commentCount += 1);
                    }
                    EventBus.getDefault().post(new NewsChangedEvent(mNews,detail));
                    ToastUtil.show("发表成功");
                    mCommentPosted = true;
                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                    Logger.debug("comment news faile ~ && msg is ~" + throwable.getMessage());
                    ToastUtil.show("发表失败");
                }
            });
            mInputBarLayout.clearSyncCheck();
        }
    }

    @Override
    public void onInputCleared() {

    }

    @Override
    protected void onDestroy() {
        // The header's web view is released after the base class teardown.
        super.onDestroy();
        mHeaderView.destroyWebView();
    }

    @Override
    public void onInputHidden() {
        if (mReplyCommentId != 0) {
            resetReplyState();
        }
    }

    /**
     * Puts the input bar back into plain-comment mode: reply id 0, the default hint, and the face
     * panel and keyboard closed.
     */
    private void resetReplyState() {
        mReplyCommentId = 0;
        mInputBarLayout.setHint(getString(R.string.news_comment_hint));
        mInputBarLayout.hideFacePanel();
        mInputBarLayout.hideKeyboard();
    }
}
