/*
 * Shows a list of NewsCollectBean items for the current user, each wrapping a News. Pages come
 * from a news list request that carries a paging context, restored at startup. Each result goes to
 * the load callback and updates the empty view. A row tap opens the news page through the router
 * when online, and the row's cancel control sends an action to the server and drops the row on
 * success. NewsChangedEvent, posted here or by the detail screen, keeps the list in step, and
 * beans are written to a dao on a background thread.
 */
package com.qualatec.cloudcampus.module.news;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;

import com.qualatec.common.util.NetworkUtil;
import com.qualatec.common.util.StringUtils;
import com.qualatec.common.util.ToastUtil;
import com.qualatec.cloudcampus.R;
import com.qualatec.cloudcampus.account.AccountManager;
import com.qualatec.cloudcampus.event.NewsChangedEvent;
import com.qualatec.cloudcampus.data.BaseDao;
import com.qualatec.cloudcampus.data.bean.CommonPageContextBean;
import com.qualatec.cloudcampus.image.ImageLoaderUtils;
import com.qualatec.cloudcampus.module.news.bean.NewsCollectBean;
import com.qualatec.cloudcampus.module.report.StatEvent;
import com.qualatec.cloudcampus.net.NetworkManager;
import com.qualatec.cloudcampus.ui.PageUrl;
import com.qualatec.cloudcampus.util.UrlRouter;
import com.qualatec.cloudcampus.view.adapter.ViewHolder;
import com.qualatec.cloudcampus.view.recycler.PageLoader;
import com.qualatec.thrift.cloudcampus.GetNewsListPageRsp;
import com.qualatec.thrift.cloudcampus.News;
import com.qualatec.thrift.cloudcampus.PostNewsActionRsp;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.functions.Action1;

import logging.core.Logger;

public class NewsCollectActivity extends NewsBaseListActivity<NewsCollectBean> {
    private static final String TAG = NewsCollectActivity.class.getSimpleName();
    @Bind(R.id.empty_tip)
    TextView emptyTv;
    private String newsUrl = "http://203.0.113.10:8088/news/1";
    /**
     * Used only by deleteFromDb.
     */
    private BaseDao<NewsCollectBean, Long> dao;

    @Override
    public void onInitTitle() {
        setBackBtn();
        setTitleID(R.string.news_list);
    }

    @Override
    public void onInitData(Bundle savedInstanceState) {
        super.onInitData(savedInstanceState);
        // Restores the paging context saved under this list key for the current user. When none
        // exists, pageContext stays null.
        CommonPageContextBean commonPageContextBean =
                CommonPageContextBean.restorePageContext("newsCollectList", AccountManager.getInstance().getUserId());
        if (commonPageContextBean != null) {
            pageContext = commonPageContextBean.context;
        }
        dao = new BaseDao<>(NewsCollectBean.class);
        // emptyTv is injected by @Bind, so the views must already be bound when onInitData runs.
        emptyTv.setText(R.string.no_news_collect_list);
    }


    @Override
    public int getContentView() {
        return R.layout.activity_news_list;
    }

    @Override
    protected void bindItem(ViewHolder holder, NewsCollectBean news) {
        // Every value shown in the row comes from the wrapped News. The bean itself is used only
        // to remove the row.
        final News tempNews = news.news;
        TextView titleTv = holder.getView(R.id.news_title_tv);
        TextView browserTv = holder.getView(R.id.news_browser_count_tv);
        holder.setText(R.id.news_browser_count_tv, String.format(getString(R.string.news_browser_count), tempNews.browseCount));
        holder.setText(R.id.news_comment_count_tv, String.format(getString(R.string.news_comment_count), tempNews.commentCount));
        holder.setText(R.id.news_like_count_tv, String.format(getString(R.string.news_like_count), tempNews.praiseCount));
        holder.setText(R.id.news_summery_tv, tempNews.summary);
        TextView commentDelTv = holder.getView(R.id.news_comment_del_tv);
        // The cancel control is made visible for every row of this list.
        commentDelTv.setVisibility(View.VISIBLE);
        String title = tempNews.title;
        // Type 1 gets the title icon from formatTitle; all other types show plain text.
        if (tempNews.type == 1) {//vote
            titleTv.setText(formatTitle(title));
        } else {
            titleTv.setText(title);
        }
        ImageView bannerIv = holder.getView(R.id.news_banner_img);
        ImageLoaderUtils.displayBanner(tempNews.bannerUrl, bannerIv);
        holder.getConvertView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a connection the tap does nothing: no navigation and no stat event.
                if (NetworkUtil.isConnected()) {
                    PageUrl pageUrl = new PageUrl("news");
                    // The id is passed as a string parameter. enter_type carries this screen's
                    // name, and NewsDetailsActivity reads that same key and reports it as "from".
                    pageUrl.addParam("newsId", tempNews.newsId + "");
                    pageUrl.addParam("enter_type", "NewsCollectActivity");
                    UrlRouter.getInstance().open(NewsCollectActivity.this, pageUrl);
                    StatEvent.NEWS_COLLECTION_PAGE_ARTICLE_CLICKED.reportEventWithType(tempNews.title);
                }
            }
        });
        commentDelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatEvent.NEWS_COLLECTION_PAGE_CALCEL_CLICKED.reportEvent();
                // Sends action code 5, the same code that NewsDetailsActivity.updateLeftButton
                // returns for a news that is already collected.
                NetworkManager.getInstance().postNewsAction(tempNews.newsId, (short) 5, -1L)
                        .subscribe(new Action1<Object>() {
                            @Override
                            public void call(Object o) {
                                handleResult((PostNewsActionRsp) o);
                            }

                            public void handleResult(PostNewsActionRsp rsp) {
                                // The list changes only when it has items. The toast and the
                                // empty-view update run either way.
                                if (StringUtils.isNotEmpty(dataList)) {
                                    // Flipping isCollected before posting makes the event carry
                                    // the new state, which the onEventMainThread handlers here and
                                    // in NewsDetailsActivity read.
                                    tempNews.setIsCollected(!tempNews.isCollected);
                                    dataList.remove(news);
                                    adapter.notifyDataSetChanged();
                                    EventBus.getDefault().post(new NewsChangedEvent(tempNews));
                                }
                                ToastUtil.show("已取消");
                                updateEmptyView();
                            }
                        }, new Action1() {
                            @Override
                            public void call(Object o) {
                                handleError((Throwable) o);
                            }

                            public void handleError(Throwable throwable1) {
                               // On failure only a toast shows, and the row stays.
                               ToastUtil.show("取消收藏失败");
                            }
                        });
            }
        });
    }

    @Override
    protected Class<NewsCollectBean> getBeanClass() {
        return NewsCollectBean.class;
    }

    @Override
    public void loadPage(final PageLoader.LoadCallback<NewsCollectBean> callback, boolean isRefresh) {
        NetworkManager.getInstance().sendNewsListPageRequest(new NetworkManager.ResponseCallback<GetNewsListPageRsp>() {
            @Override
            public void onSuccess(GetNewsListPageRsp response) {
                Logger.debug("get collection news list success");
                // Keeps the response's context so that the next non-refresh load continues from
                // this page.
                pageContext = response.context;
                List<NewsCollectBean> items = NewsCollectBean.a(response.getNewsListPage());
                callback.onLoaded(items, response.hasMore);
                updateEmptyView();
            }

            @Override
            public void onError(String errMsg, int errCode) {
                callback.onLoadFailed();
                Logger.debug("get news list error");
                ToastUtil.showDebug("msg is " + errMsg + "  retCode is :" + errCode);
                updateEmptyView();
            }
        }, isRefresh ? null : pageContext, (short) 2, 0, 0L);
    }

    @Override
    public boolean hasEventBus() {
        return true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(NewsChangedEvent event) {
        // Events without a news, or arriving while the list is empty, are ignored, but
        // notifyDataSetChanged still runs.
        if (event != null && StringUtils.isNotEmpty(event.news) && StringUtils.isNotEmpty(dataList)) {
            // For an uncollected news, the first row with the same newsId is removed and passed to
            // deleteFromDb. The loop stops there, so any later duplicates stay in the list.
            if (!event.news.isCollected) {
                for (int i = 0; i < dataList.size(); i++) {
                    NewsCollectBean news = dataList.get(i);
                    if (news.newsId == event.news.newsId) {
                        dataList.remove(news);
                        deleteFromDb(news);
                        break;
                    }
                }
            } else {
                // A newly collected news is not added to the list. It is only wrapped in a new
                // bean and written to the dao.
                deleteFromDb(new NewsCollectBean(event.news));
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Runs dao.createOrUpdate on a new thread, so the write stays off the main thread and may
     * finish after the list has already changed.
     */
    private void deleteFromDb(final NewsCollectBean news) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                dao.createOrUpdate(news);
            }
        }).start();
    }
}
