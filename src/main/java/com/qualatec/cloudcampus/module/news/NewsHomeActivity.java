/*
 * Shows a paged news list for one category, cached in a local ORMLite table of NewsBean rows
 * filtered by categoryId. onInitData reads the category and title from the intent, restores the
 * saved paging context for that category and user, and creates the DAO. loadPage fetches a page
 * from the server, stores the returned context, and tags each item with the category. The query,
 * replace and count overrides read and rewrite only the current category's cached rows. The
 * EventBus subscriber patches a changed item in memory and in the table. The floating button opens
 * the question screen, and the right title action opens the collection screen.
 */
package com.qualatec.cloudcampus.module.news;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.qualatec.cloudcampus.R;
import com.qualatec.common.util.NetworkUtil;
import com.qualatec.common.util.StringUtils;
import com.qualatec.common.util.ToastUtil;
import com.qualatec.cloudcampus.account.AccountManager;
import com.qualatec.cloudcampus.event.NewsChangedEvent;
import com.qualatec.cloudcampus.data.BaseDao;
import com.qualatec.cloudcampus.data.bean.CommonPageContextBean;
import com.qualatec.cloudcampus.image.ImageLoaderUtils;
import com.qualatec.cloudcampus.module.news.bean.NewsBean;
import com.qualatec.cloudcampus.module.report.StatEvent;
import com.qualatec.cloudcampus.net.NetworkManager;
import com.qualatec.cloudcampus.ui.PageUrl;
import com.qualatec.cloudcampus.util.UrlRouter;
import com.qualatec.cloudcampus.view.adapter.ViewHolder;
import com.qualatec.cloudcampus.view.floationbutton.FloatingActionButton;
import com.qualatec.cloudcampus.view.recycler.PageLoader;
import com.qualatec.cloudcampus.view.text.DrawableSpan;
import com.qualatec.thrift.cloudcampus.GetNewsListPageRsp;
import com.qualatec.thrift.cloudcampus.News;

import logging.core.Logger;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class NewsHomeActivity extends NewsBaseListActivity<NewsBean> {
    /**
     * Set from the intent extra; an empty value falls back to the default text in onInitTitle.
     */
    String title;
    /**
     * Stays 0 when the intent carries no categoryId, so the cache key becomes "newsList0" and
     * every query filters on category 0.
     */
    private long categoryId;
    public static final String TAG = NewsHomeActivity.class.getSimpleName();
    private BaseDao<NewsBean, Long> dao;

    private String url = "http://203.0.113.10:8088/news/1";

    @Override
    public int getContentView() {
        return R.layout.activity_news_list;
    }

    @Override
    public void onInitTitle() {
        setBackBtn();
        if(StringUtils.isEmpty(title)){
            title = "家长讲堂";
        }
        setTitleText(title);
        setRightText("收藏夹");
    }


    @Override
    public void onInitData(Bundle savedInstanceState) {
        super.onInitData(savedInstanceState);
        String categoryIdStr = getIntent().getStringExtra("categoryId");
        title = getIntent().getStringExtra("title");
        if(StringUtils.isNotEmpty(categoryIdStr)){
            // Long.parseLong throws NumberFormatException for a non-numeric extra, and nothing
            // here catches it.
            categoryId = Long.parseLong(categoryIdStr);
        }
        // The context is stored per category and per user, e.g. category 12 uses the key
        // "newsList12" with the current user id, so paging can resume from the saved position.
        CommonPageContextBean bean = CommonPageContextBean.restorePageContext("newsList"+ categoryId, AccountManager.getInstance().getUserId());
        if (bean != null) {
            pageContext = bean.context;
        }
        dao=new BaseDao<>(NewsBean.class);
    }

    @Override
    public void onInitView() {
        super.onInitView();

        FloatingActionButton fabButton = (FloatingActionButton) findViewById(R.id.fab);
        fabButton.setVisibility(View.VISIBLE);
        fabButton.attachToListView(mXListView);
        fabButton.show();
        fabButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(NewsHomeActivity.this, NewsFeedBackActivity.class);
                NewsHomeActivity.this.startActivity(intent);
                StatEvent.NEWS_PAGE_ASKBTN_CLICKED.reportEvent();
            }
        });

    }


    @Override
    protected void bindItem(ViewHolder viewHolder, NewsBean newsBean) {
        final News news =newsBean.news;
        TextView titleTv = (TextView) viewHolder.getView(R.id.news_title_tv);
        TextView browserCount = (TextView) viewHolder.getView(R.id.news_browser_count_tv);
        // Each count fills a format string resource; the values come straight from the News
        // object.
        viewHolder.setText(R.id.news_browser_count_tv, String.format(getString(R.string.news_browser_count), news.browseCount));//浏览
        viewHolder.setText(R.id.news_comment_count_tv, String.format(getString(R.string.news_comment_count), news.commentCount));//评论
        viewHolder.setText(R.id.news_like_count_tv, String.format(getString(R.string.news_like_count), news.praiseCount));//赞

        viewHolder.setText(R.id.news_summery_tv, news.summary);
        String title = news.title;
        // Type 1 items get the vote icon appended to the title through formatTitle; other types
        // show the plain title.
        if (news.type == 1){
            CharSequence charSequence = formatTitle(title);
            titleTv.setText(charSequence);
        } else {
            titleTv.setText(title);
        }
        ImageView bannerView = (ImageView) viewHolder.getView(R.id.news_banner_img);
        ImageLoaderUtils.displayBanner(news.bannerUrl, bannerView);

        // The listener is rebound on every bind because item views are reused; it captures this
        // item's news, and clicks do nothing while the network is unavailable.
        viewHolder.getConvertView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetworkUtil.isNetworkAvailable()) {
                    PageUrl pageUrl = new PageUrl("news");
                    pageUrl.addParam("newsId", news.newsId +"");
                    pageUrl.addParam("enter_type", "NewsListActivity");
                    UrlRouter.getInstance().open(NewsHomeActivity.this, pageUrl);

                    StatEvent.NEWS_PAGE_ARTICLE_CLICKED.reportEventWithType(news.title);
                }
            }
        });
    }

    @Override
    public void onRightClick(View max) {
        Intent intent = new Intent(this, NewsCollectActivity.class);
        startActivity(intent);
        StatEvent.NEWS_PAGE_COLLECTION_BTN_CLICKED.reportEvent();
    }


    @Override
    protected CharSequence formatTitle(String text) {
        CharSequence charSequence = text;
        // Null or empty text is returned as is, without the icon.
        if (!StringUtils.isEmpty(text)) {
            // Append a placeholder character that the vote icon replaces
            text += " ";
            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(text);
            charSequence = spannableStringBuilder;
            Drawable drawable = getResources().getDrawable(R.drawable.icon_vote);
            // Without bounds the drawable has zero size and draws nothing, so its intrinsic size
            // is used.
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            DrawableSpan span = new DrawableSpan(drawable);
            // The span covers only the appended last character, e.g. "Title" becomes "Title " (6
            // chars) and the span runs from 5 to 6, so the icon draws in place of the space.
            spannableStringBuilder.setSpan(span, text.length() - 1, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return charSequence;
    }

    @Override
    public void loadPage(final PageLoader.LoadCallback<NewsBean> loadCallback, boolean refresh) {
        NetworkManager.getInstance().sendNewsListPageRequest(new NetworkManager.ResponseCallback<GetNewsListPageRsp>() {
            @Override
            public void onSuccess(GetNewsListPageRsp getNewsListPageRsp) {
                Logger.debug("get news list success");
                // The new context replaces the in-memory one and is persisted, so the next
                // load-more or a later launch continues from it.
                pageContext = getNewsListPageRsp.context;
                CommonPageContextBean.savePageContext("newsList"+ categoryId, getNewsListPageRsp.context);
                // Items are stamped with categoryId so the cached rows can later be filtered by
                // category.
                List<NewsBean> newsList = NewsBean.fromNewsList(getNewsListPageRsp.newsListPage, categoryId);
                loadCallback.onLoaded(newsList, getNewsListPageRsp.hasMore);
                updateEmptyView();
            }

            @Override
            public void onError(String msg, int retcode) {
                // The failure goes to the loader first so it can end its loading state; the toast
                // shows the raw message and code.
                loadCallback.onLoadFailed();
                ToastUtil.showMessage("msg is " + msg + "  retCode is :" + retcode);
                Logger.debug("get news list error");
                updateEmptyView();

            }

        }, refresh ? null : pageContext, (short) 1,0,categoryId);
    }

    @Override
    protected Class<NewsBean> getBeanClass() {
        return NewsBean.class;
    }



    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(NewsChangedEvent newsChangedEvent) {
        // Only the first item with a matching newsId is replaced and saved; the adapter is
        // refreshed even when nothing matched.
        if (newsChangedEvent != null && StringUtils.isNotNull(newsChangedEvent.news) && StringUtils.hasItems(dataList)) {
            for (NewsBean newsBean : dataList) {
                if (newsBean.newsId == newsChangedEvent.news.newsId) {
                    newsBean.news = newsChangedEvent.news;
                    saveBean(newsBean);
                    break;
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    private void saveBean(final NewsBean bean) {
        // This subscriber runs on the main thread, so the database write goes to a new thread, one
        // per event.
        new Thread(new Runnable() {
            @Override
            public void run() {
                dao.createOrUpdate(bean);
            }
        }).start();
    }

    @Override
    public boolean hasEventBus() {
        // Returning true opts this screen into event delivery, which the NewsChangedEvent
        // subscriber relies on.
        return true;
    }



    @Override
    public List<NewsBean> queryItems(long time, long pageSize) {
        List<NewsBean> list = null;
        try {
            QueryBuilder<NewsBean, Long> queryBuilder = dao.getDao().queryBuilder();
            Where<NewsBean, Long> where = queryBuilder.where();
            where.eq("categoryId", categoryId);
            queryBuilder.orderBy("time", false).offset(time).limit(pageSize);
            list = queryBuilder.query();
        } catch (SQLException e) {
            e.printStackTrace();
            list = new ArrayList<NewsBean>();
        }
        return list;
    }

    @Override
    public void replaceAll(List<NewsBean> dataList) {
        // All rows of this category are deleted before the new list is written; if the delete
        // throws, the write is skipped and the error is only printed.
        try {
            DeleteBuilder<NewsBean, Long> queryBuilder =dao.getDao().deleteBuilder();
            Where<NewsBean, Long> where = queryBuilder.where();
            where.eq("categoryId", categoryId);
            queryBuilder.delete();
            dao.createOrUpdateAll(dataList);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }


    @Override
    public int getTotalCount(){
        int count = 0;
        try {
            QueryBuilder<NewsBean, Long> queryBuilder = dao.getDao().queryBuilder();
            Where<NewsBean, Long> where = queryBuilder.where();
            where.eq("categoryId", categoryId);
            count = (int) queryBuilder.countOf();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return count;
    }
}
