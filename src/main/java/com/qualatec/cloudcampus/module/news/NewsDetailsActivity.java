/*
 * Shows one news article in the web view. onInitData takes the id from the intent and uses a
 * stored NewsBean when it holds a News; otherwise it fetches the detail. bindNews then keeps the
 * title, summary, banner and page URL, and loads the page. The first right button opens a share
 * sheet and the second toggles the collected state on the server. The input bar posts comments and
 * makes the page reload them through a JS handler, and the page's own handler opens the comment
 * list. Collect and comment results are posted as NewsChangedEvent, incoming events update the
 * collect icon, and resume and pause report viewing stats.
 */
package com.qualatec.cloudcampus.module.news;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.qualatec.common.util.StringUtils;
import com.qualatec.framework.util.DateUtils;
import com.qualatec.common.util.PathUtil;
import com.qualatec.common.util.ToastUtil;
import com.qualatec.cloudcampus.R;
import com.qualatec.cloudcampus.account.AccountManager;
import com.qualatec.cloudcampus.event.NewsChangedEvent;
import com.qualatec.cloudcampus.data.BaseDao;
import com.qualatec.cloudcampus.jsbridge.JsHandler;
import com.qualatec.cloudcampus.jsbridge.JsResponse;
import com.qualatec.cloudcampus.jsbridge.WebActivity;
import com.qualatec.cloudcampus.module.news.bean.NewsBean;
import com.qualatec.cloudcampus.module.report.StatEvent;
import com.qualatec.cloudcampus.net.NetworkManager;
import com.qualatec.cloudcampus.net.request.RequestException;
import com.qualatec.cloudcampus.player.ShareHelper;
import com.qualatec.cloudcampus.view.InputBarLayout;
import com.qualatec.thrift.cloudcampus.GetNewsDetailRsp;
import com.qualatec.thrift.cloudcampus.News;
import com.qualatec.thrift.cloudcampus.NewsCommentDetail;
import com.qualatec.thrift.cloudcampus.PostNewsActionRsp;
import com.qualatec.thrift.cloudcampus.PostWriteCommentRsp;
import com.qualatec.thrift.common.ResultCode;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.functions.Action1;
import rx.functions.Func1;

import logging.core.Logger;

/**
 * 新闻详情
 */
public class NewsDetailsActivity extends WebActivity implements
        InputBarLayout.InputListener {

    private static final String TAG2 = NewsDetailsActivity.class.getSimpleName();

    private News news;
    private String h5Url;

    private long newsId;
    /**
     * Created with the activity and read in onInitData to find a stored copy of the news by id.
     */
    private BaseDao<NewsBean, Long> dao = new BaseDao<>(NewsBean.class);

    private String enterType;
    private long openTime;
    private String title;
    private String summary;
    private String bannerUrl;

    public static final String EXTRA_NEWS_ID = "newsId";
    /**
     * Set in onDestroy and checked by openCommentList, which the web page's showNewsComment
     * handler calls.
     */
    private boolean destroyed = false;

    private InputBarLayout inputBar;

    /**
     * Passes the id as a long extra, which onInitData reads first.
     */
    public static void start(Context from, long newsId) {
        Intent intent = new Intent(from, NewsDetailsActivity.class);
        intent.putExtra(EXTRA_NEWS_ID, newsId);
        from.startActivity(intent);
    }

    public static void startForResult(Activity from, long newsId, int RequestCode) {
        Intent intent = new Intent(from, NewsDetailsActivity.class);
        intent.putExtra(EXTRA_NEWS_ID, newsId);
        from.startActivityForResult(intent, RequestCode);
    }

    @Override
    public void onInitTitle() {
        super.onInitTitle();
        setRightBtn(R.drawable.amusement_share);
        updateCollectButton();
    }

    @Override
    public void onInitData(Bundle savedInstanceState) {
        super.onInitData(savedInstanceState);
        // -1 is the default when no long extra exists. The id is then parsed from a string extra
        // of the same key with Long.decode, so "42" gives 42 and "0x2A" also gives 42. One of the
        // two forms must be present.
        newsId = getIntent().getLongExtra(EXTRA_NEWS_ID, -1);
        newsId = (newsId == -1) ? Long.decode(getIntent().getStringExtra(EXTRA_NEWS_ID)) : newsId;
        enterType = getIntent().getStringExtra("enter_type");
        // A stored NewsBean holding a News skips the network and loads the page right away;
        // otherwise the detail is fetched.
        NewsBean newsBean = dao.queryForId(newsId);
        if (StringUtils.isNotEmpty(newsBean) && StringUtils.isNotEmpty(newsBean.news)) {
            news = newsBean.news;
            bindNews();
        } else {
            NetworkManager.getInstance().getNewsDetail(newsId)
                    .map(new Func1<Object, News>() {
                        @Override
                        public News call(Object o) {
                            return toNews((GetNewsDetailRsp) o);
                        }

                        public News toNews(GetNewsDetailRsp rsp) {
                            return rsp.newsDetail;
                        }
                    })
                    .subscribe(new Action1<Object>() {
                        @Override
                        public void call(Object o) {
                            onNewsLoaded((News) o);
                        }

                        public void onNewsLoaded(News news) {
                            // An empty result is ignored: news stays null and nothing is loaded.
                            if (StringUtils.isNotEmpty(news)) {
                                NewsDetailsActivity.this.news = news;
                                bindNews();
                                updateCollectButton();
                            }
                        }
                    }, new Action1() {
                        @Override
                        public void call(Object o) {
                            handleError((Throwable) o);
                        }

                        public void handleError(Throwable throwable) {
                            Logger.debug("get newsdetail error~");
                            // Only the not-found error code shows the deleted-article screen.
                            // Other failures are only logged.
                            if (throwable instanceof RequestException && ((RequestException) throwable).getErrorCode() == ResultCode.RetCode_News_Not_Found.getValue()) {
                                showDeletedError();
                            }
                        }
                    });
        }
    }

    private void bindNews() {
        if (!StringUtils.isNotEmpty(news)) {
            return;
        }
        // These copies feed the share sheet and setTitle. h5Url also gates sharing in
        // onRightClick.
        title = news.title;
        summary = news.summary;
        bannerUrl = news.bannerUrl;
        h5Url = news.h5Url;
        mWebView.loadUrl(news.h5Url);
    }

    /**
     * Hides the input bar, both right buttons, the wifi icon and retry, leaving only the error
     * view and its message. The user can then neither comment, share nor collect.
     */
    private void showDeletedError() {
        inputBar.setVisibility(View.GONE);
        setRightBtnTwo(false);
        setRightBtn(false);
        mErrorView.setVisibility(View.VISIBLE);
        errorNoticeText.setText("本文章已被删除");
        errorWifiIcon.setVisibility(View.GONE);
        retryBtn.setVisibility(View.GONE);
    }

    //显示新闻标题而不是网页标题
    @Override
    public void setTitle(String title) {
        // The argument is ignored. The title field stays null until bindNews runs.
        setTitleText(this.title);
    }

    @Override
    public void onInitView() {
        super.onInitView();

        // The web page calls this handler to open the comment list, and the data is sent back
        // unchanged.
        mWebView.registerHandler("showNewsComment", new JsHandler() {

            @Override
            public void handle(String data, JsResponse jsResponse) {
                StatEvent.NEWS_DETAIL_PAGE_ALLCOMMENTBTN_CLICKED.reportEvent();
                openCommentList();
                jsResponse.respond(data);
            }
        });

        inputBar = (InputBarLayout) findViewById(R.id.input_bar_comment_in_web_page);
        // Visitors skip this setup, so no input listener is attached for them.
        if (!AccountManager.getInstance().isVisitor()) {
            inputBar.setVisibility(View.VISIBLE);
            inputBar.setHint(getString(R.string.news_comment_hint));
            inputBar.setCheckBtn(17);
            inputBar.setOnInputListener(this);
        }
    }

    private void updateCollectButton() {
        // Shows the unmarked icon until news is loaded, then the icon that matches isCollected.
        int rId = R.drawable.navi_mark;
        if (news != null) {
            rId = news.isCollected ? R.drawable.navi_marked : R.drawable.navi_mark;
        }
        setRightBtnTwoRes(rId);
    }


    @Override
    public void onRightClick(View v) {
        StatEvent.NEWS_DETAIL_PAGE_SHAREBTN_CLICKED.reportEvent();
        //分享
        if (StringUtils.isEmpty(h5Url)) {
            return;
        }
        final ShareHelper.Builder builder = ShareHelper.builder()
                .setTitle(title)
                .setUrl(PathUtil.formatUrl(h5Url))
                .setContent(summary)
                .setImagePath(bannerUrl);
        // Visitors don't get the extra share item.
        if (!AccountManager.getInstance().isVisitor()) {
            builder.addItem(R.drawable.share_class, "班级圈");
        }
        final ShareHelper shareHelper = builder.build();

        shareHelper.show(this, new ShareHelper.OnShareItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

                StatEvent.NEWS_DETAIL_PAGE_SHARE_ITEM_CLICKED.reportEventWithType(shareHelper.getItemName(position));

                // Only the item at position 0 reports action code 6 to the server. Other positions
                // send just the stat event.
                if (position == 0) {
                    NetworkManager.getInstance().postNewsAction(newsId, (short) 6, -1L)
                            .subscribe(
                                    new Action1<Object>() {
                                        @Override
                                        public void call(Object o) {
                                            handleShareResult((PostNewsActionRsp) o);
                                        }

                                        public void handleShareResult(PostNewsActionRsp rsp) {
                                            ToastUtil.show("分享成功");
                                        }
                                    }, new Action1() {
                                        @Override
                                        public void call(Object o) {
                                            handleShareError((Throwable) o);
                                        }

                                        public void handleShareError(Throwable throwable) {
                                            ToastUtil.show("分享失败");
                                        }
                                    });
                }
            }
        });
    }

    /**
     * Action code for the collect toggle: 5 when collected, 4 when not, and -1 before news is
     * loaded. onRightBtnTwoClick sends whatever this returns.
     */
    public short updateLeftButton() {
        return news != null ? (news.isCollected ? (short) 5 : (short) 4)
                : (short) -1;
    }


    @Override
    public void onPicChoose() {
        //do nothing
    }

    @Override
    public void onSend(String text) {
        // Blank or whitespace-only text stops here with a toast, since "   " trims to empty.
        if (StringUtils.isEmpty(text.trim())) {
            ToastUtil.show("评论过内容不能为空");
            return;
        }
        // isSyncChecked is read when the request is built, so clearSyncCheck below can reset the
        // box at once without waiting for the reply.
        NetworkManager.getInstance().postWriteComment(newsId, text, inputBar.isSyncChecked(), 0L).subscribe(new Action1<Object>() {
            @Override
            public void call(Object o) {
                handleCommentResult((PostWriteCommentRsp) o);
            }

            public void handleCommentResult(PostWriteCommentRsp respond) {
                NewsCommentDetail commentDetail = respond.commentDetail;
                Logger.debug("comment news success ~ ");
                if (news != null) {
                    // Pre-increments the field and then sets the same value, so 3 comments become
                    // 4.
                    news.setCommentCount(++news.commentCount);
                }
                // The event carries the comment detail to listeners. news may be null here if the
                // detail never loaded.
                EventBus.getDefault().post(new NewsChangedEvent(news, commentDetail));
                ToastUtil.show("发表成功");
                // Calls the page's reloadComment JS handler so the page reloads its comments.
                reloadComment();
            }
        }, new Action1() {
            @Override
            public void call(Object o) {
                handleCommentError((Throwable) o);
            }

            public void handleCommentError(Throwable throwable) {
                Logger.debug("comment news faile ~ " + "&& msg is ~" + throwable.getMessage());
                ToastUtil.show("发表失败");
            }
        });
        inputBar.clearSyncCheck();
    }


    @Override
    public void onInputSwitched() {

    }

    @Override
    public void onInputReset() {

    }

    @Override
    public boolean hasEventBus() {
        return true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(NewsChangedEvent event) {
        // Nothing happens until news is loaded, or when the event carries no news.
        if (event == null || !StringUtils.isNotEmpty(event.news) || news == null) {
            return;
        }
        // Copies the event's collected flag and redraws the icon, so toggles made on other screens
        // show here.
        news.setIsCollected(event.news.isIsCollected());
        updateCollectButton();
    }


    private void openCommentList() {
        if (destroyed) {
            return;
        }
        Intent intent = new Intent(NewsDetailsActivity.this, NewsCommentListActivity.class);
        intent.putExtra(EXTRA_NEWS_ID, newsId);
        // Uses request code 1. onActivityResult reloads comments whenever the result code is 1,
        // whatever the request code.
        startActivityForResult(intent, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 1) {
            reloadComment();
        }
    }

    private void reloadComment() {
        Logger.debug("reloadComment is call");
        mWebView.callHandler("reloadComment", "", new JsResponse() {
            @Override
            public void respond(String responseData) {

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Start time in ms. onPause turns it into the time spent since this resume.
        openTime = System.currentTimeMillis();
        StatEvent.ENTER_NEWS_DETAIL.putParam("from", enterType).report();
    }

    @Override
    protected void onPause() {
        // Stores the elapsed ms in the same field: resumed at 10000 and paused at 25000 gives
        // 15000, which formatDuration turns into the reported duration. The next onResume resets
        // it.
        openTime = System.currentTimeMillis() - openTime;
        String title = (news == null) ? null : news.getTitle();
        StatEvent.NEWS_DETAIL_OPEN_TIME.putParam("title", title)
                .putParam("from", enterType)
                .setDuration(DateUtils.formatDuration(openTime))
                .report();
        super.onPause();
    }

    //在destroy前避免回调
    @Override
    protected void onDestroy() {
        destroyed = true;
        super.onDestroy();
    }

    //收藏事件
    @Override
    public void onRightBtnTwoClick(View v) {
        StatEvent.NEWS_DETAIL_PAGE_COLLECTIONBTN_CLICKED.reportEvent();
        // The action code comes from updateLeftButton when the tap happens, before the reply
        // arrives, so it reflects the state at tap time.
        NetworkManager.getInstance().postNewsAction(newsId, updateLeftButton(), -1L)
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object o) {
                        handleCollectResult((PostNewsActionRsp) o);
                    }

                    public void handleCollectResult(PostNewsActionRsp rsp) {
                        if (news != null) {
                            // The toast is picked from the state before the flip. isCollected is
                            // then toggled, and the new state is posted and drawn.
                            if (news.isCollected) {
                                ToastUtil.showCenter("已取消");
                            } else {
                                ToastUtil.showCenter("已收藏");
                            }
                            news.setIsCollected(!news.isCollected);
                        }
                        EventBus.getDefault().post(new NewsChangedEvent(news));
                        updateCollectButton();
                    }
                }, new Action1() {
                    @Override
                    public void call(Object o) {
                        handleCollectError((Throwable) o);
                    }

                    public void handleCollectError(Throwable throwable) {
                        // On failure only a toast shows; isCollected and the icon keep their
                        // state.
                        ToastUtil.showCenter("收藏失败");
                    }
                });
    }


}
