/*
 * Lists activities page by page with their view, participant, like and comment counts, and tapping
 * a row opens AmusementDetailActivity. A PageLoader drives the list through the DataSource methods
 * here. loadPage fetches from the network, while replaceAll, saveItems, getTotalCount and
 * queryItems work on the local AmusementStaticsBean table through DataManager. The
 * CommonPageContext returned with each page is kept and sent back to get the next one, and a
 * refresh sends null to start from the first page.
 */
package com.qualatec.cloudcampus.module.feed.activities;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import butterknife.Bind;

import com.qualatec.cloudcampus.R;
import com.qualatec.cloudcampus.data.DataManager;
import com.qualatec.cloudcampus.image.ImageLoaderUtils;
import com.qualatec.cloudcampus.module.feed.activities.ui.AmusementDetailActivity;
import com.qualatec.cloudcampus.module.feed.bean.AmusementStaticsBean;
import com.qualatec.cloudcampus.module.report.StatEvent;
import com.qualatec.cloudcampus.net.NetworkManager;
import com.qualatec.cloudcampus.ui.base.TitleBarActivity;
import com.qualatec.cloudcampus.view.recycler.PageLoader;
import com.qualatec.cloudcampus.view.recycler.PullRecyclerView;
import com.qualatec.cloudcampus.view.recycler.RecyclerAdapter;
import com.qualatec.cloudcampus.view.recycler.RecyclerViewHolder;
import com.qualatec.cloudcampus.view.recycler.layoutmanager.XLinearLayoutManager;
import com.qualatec.common.util.StringUtils;
import com.qualatec.common.util.ToastUtil;
import com.qualatec.thrift.cloudcampus.Amusement;
import com.qualatec.thrift.cloudcampus.GetAmusementStatisticsRsp;
import com.qualatec.thrift.common.CommonPageContext;

import java.util.ArrayList;
import java.util.List;

/**
 * 管理员查看活动效果统计：按页列出活动及其浏览、参与、点赞、评论数，点击进入活动详情
 */
public class AmusementStatisticsActivity extends TitleBarActivity implements PageLoader.DataSource<AmusementStaticsBean> {

    @Bind(R.id.pull_recycler_view)
    PullRecyclerView pullRecyclerView;

    /**
     * The same list instance is handed to both the adapter and the PageLoader, so both work on one
     * backing list.
     */
    private List<AmusementStaticsBean> items = new ArrayList<>();
    /**
     * Paging cursor from the last successful response. It is null until the first response
     * arrives.
     */
    private CommonPageContext pageContext;

    @Override
    public int getContentView() {
        return R.layout.activity_class_active;
    }

    @Override
    public void onInitTitle() {
        setBackBtn();
        setTitleText("活动效果统计");
    }

    @Override
    public void onInitView() {
        // The layout's empty placeholder is not used on this screen.
        findViewById(R.id.empty_view_fl).setVisibility(View.GONE);
        pullRecyclerView.setLayoutManager(new XLinearLayoutManager(this));
        StatisticsAdapter adapter = new StatisticsAdapter(this, R.layout.item_class_activity, items);
        pullRecyclerView.setAdapter(adapter);
        // The loader is not kept in a field. refresh() starts the first load right away.
        new PageLoader<AmusementStaticsBean, Object>(this, pullRecyclerView, adapter, items).refresh();
    }

    @Override
    public void loadPage(final PageLoader.LoadCallback<AmusementStaticsBean> callback, boolean refresh) {
        // A refresh sends a null context, so the server returns the first page. Otherwise the
        // saved context asks for the page after the last one received. For example, the first call
        // sends null and saves C1 from the reply, and the next load sends C1.
        NetworkManager.getInstance().sendContextRequest(new NetworkManager.ResponseCallback<GetAmusementStatisticsRsp>() {
            @Override
            public void onSuccess(GetAmusementStatisticsRsp rsp) {
                // Saved before the items are handed on, so the next non-refresh request continues
                // from this page.
                pageContext = rsp.context;
                callback.onLoaded(AmusementStaticsBean.fromAmusements(rsp.amusementList), rsp.hasMore);
            }

            @Override
            public void onError(String message, int code) {
                // pageContext is left unchanged on failure, so a retry asks for the same page
                // again.
                callback.onLoadFailed();
                ToastUtil.show(message);
            }
        }, refresh ? null : pageContext);
    }

    @Override
    public void replaceAll(List<AmusementStaticsBean> data) {
        // Deletes every stored bean before saving, so the local table ends up holding exactly the
        // given list.
        DataManager.getInstance().deleteAll(AmusementStaticsBean.class);
        DataManager.getInstance().saveAll(data, AmusementStaticsBean.class);
    }

    @Override
    public void saveItems(List<AmusementStaticsBean> data) {
        DataManager.getInstance().saveAll(data, AmusementStaticsBean.class);
    }

    @Override
    public int getTotalCount() {
        // Counts rows in the local table, not on the server.
        return DataManager.getInstance().count(AmusementStaticsBean.class);
    }

    @Override
    public List<AmusementStaticsBean> queryItems(long offset, long count) {
        // Pages through the local table sorted by its "time" column. It skips offset rows and
        // returns at most count rows.
        return DataManager.getInstance().queryPage(AmusementStaticsBean.class, "time", offset, count);
    }

    /**
     * Binds each bean's Amusement into the activity item layout used elsewhere, showing statistics
     * in place of a participate action.
     */
    class StatisticsAdapter extends RecyclerAdapter<AmusementStaticsBean> {

        StatisticsAdapter(Context context, int layoutId, List<AmusementStaticsBean> data) {
            super(context, layoutId, data);
        }

        @Override
        protected void convert(RecyclerViewHolder holder, AmusementStaticsBean bean) {
            final Amusement amusement = bean.amusement;
            ImageView image = holder.getView(R.id.class_amusement_img);
            // Falls back to a bundled banner when there is no photo URL, so a recycled row never
            // keeps the previous row's image.
            if (StringUtils.isNotEmpty(amusement.photoURL)) {
                ImageLoaderUtils.displayBanner(amusement.photoURL, image);
            } else {
                image.setImageResource(R.drawable.class_feed_banner2);
            }
            holder.setText(R.id.amusement_title, amusement.actName);
            // Counts are joined with "" so they are passed to the format string as text.
            holder.setText(R.id.interest_text, getString(R.string.interest_cout, "" + amusement.viewCount));
            // Participants, likes and comments are joined on one line, separated by two spaces.
            holder.setText(R.id.left_time, getString(R.string.class_amusement_user, "" + amusement.useCount) + "  "
                    + getString(R.string.class_amusement_mark, "" + amusement.likeCount) + "  "
                    + getString(R.string.class_amusement_comment, "" + amusement.commentCount));
            // The layout's participate button is hidden in this list.
            holder.setVisible(R.id.parti_btn, false);
            holder.getRootView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    StatEvent.AMUSEMENT_DETAIL_STATIC_PAGE_ITEM_CLICKED.reportEventWithType(amusement.actName);
                    Intent intent = new Intent(AmusementStatisticsActivity.this, AmusementDetailActivity.class);
                    intent.putExtra("activityId", amusement.actId);
                    // Besides the activity id, "enter_type" carries this screen's class name.
                    intent.putExtra("enter_type", "AmusementStatisticsActivity");
                    startActivity(intent);
                }
            });
        }
    }
}
