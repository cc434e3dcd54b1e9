/*
 * Lists the amusement entries for the current account through a PageLoader, which calls back into
 * this class for both network pages and local storage. loadPage fetches a page from
 * NetworkManager, and saveItems, replaceAll, getTotalCount and queryItems read and write
 * AmusementBean rows through DataManager. The server's page context is held in a field, saved
 * under the "amusement" key after each non-empty response and restored with the user id in
 * onInitData. A refresh sends a null context, while a later page sends the held one. The adapter
 * and the loader share one list, and the title bar's right action depends on the user's role.
 */
package com.qualatec.cloudcampus.module.feed.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;

import com.qualatec.common.util.DialogUtil;
import com.qualatec.common.util.StringUtils;
import com.qualatec.framework.util.DateUtils;
import com.qualatec.common.util.ToastUtil;
import com.qualatec.cloudcampus.R;
import com.qualatec.cloudcampus.account.AccountManager;
import com.qualatec.cloudcampus.data.DataManager;
import com.qualatec.cloudcampus.data.bean.CommonPageContextBean;
import com.qualatec.cloudcampus.image.ImageLoaderUtils;
import com.qualatec.cloudcampus.module.feed.activities.ui.AmusementDetailActivity;
import com.qualatec.cloudcampus.module.feed.bean.AmusementBean;
import com.qualatec.cloudcampus.module.report.StatEvent;
import com.qualatec.cloudcampus.net.NetworkManager;
import com.qualatec.cloudcampus.ui.ActivityNavigator;
import com.qualatec.cloudcampus.ui.base.TitleBarActivity;
import com.qualatec.cloudcampus.view.recycler.PageLoader;
import com.qualatec.cloudcampus.view.recycler.PullRecyclerView;
import com.qualatec.cloudcampus.view.recycler.RecyclerAdapter;
import com.qualatec.cloudcampus.view.recycler.RecyclerViewHolder;
import com.qualatec.cloudcampus.view.recycler.layoutmanager.XLinearLayoutManager;
import com.qualatec.thrift.cloudcampus.Amusement;
import com.qualatec.thrift.cloudcampus.GetMyAmusementListRsp;
import com.qualatec.thrift.common.CommonPageContext;

import logging.core.Logger;

import java.util.ArrayList;
import java.util.List;

public class ClassAmusementListActivity extends TitleBarActivity implements PageLoader.DataSource<AmusementBean> {

    private static final String TAG = ClassAmusementListActivity.class.getSimpleName();

    /**
     * Request code for the detail screen. onActivityResult does not compare it, so a result code
     * of 1 from any screen started for result triggers a reload.
     */
    private static final int REQUEST_DETAIL = 10;

    private String title;
    /**
     * Alias for this, used as the Intent context inside the adapter's click listener.
     */
    private Activity activity = this;
    /**
     * Shown by updateEmptyView when the shared list has no items after a load.
     */
    private FrameLayout emptyView;

    private RecyclerAdapter adapter;
    private PageLoader recyclerLoader;

    @Bind(R.id.pull_recycler_view) PullRecyclerView mPullRecyclerView;
    @Bind(R.id.layout_amusement)
    View layoutView;

    /**
     * Null means start from the first page. It is replaced on each successful non-empty response,
     * so load-more continues after the last page received.
     */
    private CommonPageContext pageContext = null;
    /**
     * The same instance is handed to the adapter and the PageLoader, so whatever the loader puts
     * here is what the adapter renders and what updateEmptyView checks.
     */
    private List<AmusementBean> amusementBeans = new ArrayList<>();

    @Override
    public void onInitTitle() {
        // Falls back to the default title when the intent carried no "title" extra.
        if (StringUtils.isEmpty(title))
            title = getString(R.string.activities_title_content);
        setTitleText(title);
        setBackBtn();

        // The manager check comes first, so a user who is both manager and teacher gets the dialog
        // icon. Users who are neither get no right button. onRightClick uses the same order so the
        // click matches the button shown.
        if (AccountManager.getInstance().isManager()) {
            setRightBtn(R.drawable.group_chat_detail);
        } else if (AccountManager.getInstance().isTeacher()) {
            setRightText(R.string.amusement_publish);
        }
    }

    @Override
    public int getContentView() {
        return R.layout.activity_class_active;
    }

    @Override
    public void onInitData(Bundle savedInstanceState) {
        title = getIntent().getStringExtra("title");
        // Restores any cursor saved by an earlier session for this user. With nothing saved,
        // pageContext stays null.
        CommonPageContextBean contextBean = CommonPageContextBean.restorePageContext("amusement", AccountManager.getInstance().getUserId());
        if (null != contextBean)
            pageContext = contextBean.context;
    }

    @Override
    public void onInitView() {
        emptyView = (FrameLayout) findViewById(R.id.empty_view_fl);
        // Hidden until a load outcome decides whether the list is empty.
        emptyView.setVisibility(View.GONE);
        mPullRecyclerView.setLayoutManager(new XLinearLayoutManager(this));
        adapter = new AmusementAdapter(this, R.layout.item_class_activity, amusementBeans);
        // The loader takes this activity as its DataSource, so it calls loadPage and the storage
        // methods below.
        recyclerLoader = new PageLoader<>(this, mPullRecyclerView, adapter, amusementBeans);

        mPullRecyclerView.setAdapter(adapter);
        // Starts the first load through the loader, which ends up in loadPage.
        recyclerLoader.refresh();
    }


    @Override
    public void onRightClick(View v) {
        if (AccountManager.getInstance().isManager()) {
            showMoreDialog();
            StatEvent.AMUSEMENT_LIST_MORE_CLICKED.reportEvent();
        } else if (AccountManager.getInstance().isTeacher()) {
            ActivityNavigator.openAmusementPublish(this);
            StatEvent.AMUSEMENT_LIST_PUBLISH_CLICKED.reportEvent();
        }
    }

    public void showMoreDialog() {
        String[] items = {};
        DialogUtil.showListDialog(this, null, items, new DialogUtil.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                // Index 0 opens the statistics screen and index 1 the publish screen. Any other
                // index does nothing.
                switch (index) {
                    case 0: {
                        //查看效果统计
                        Intent intent = new Intent(ClassAmusementListActivity.this, AmusementStatisticsActivity.class);
                        startActivity(intent);
                        StatEvent.AMUSEMENT_LIST_DIALOG_CHECK_CLICKED.reportEvent();
                        break;
                    }
                    case 1:
                        ActivityNavigator.openAmusementPublish(ClassAmusementListActivity.this);
                        // The publish event is tagged with the current user's tag.
                        StatEvent.AMUSEMENT_LIST_DIALOG_PUBLISH_CLICKED.reportEventWithType(AccountManager.getInstance().getCurrentUserInfo().tag);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    private void updateEmptyView() {
        // Visibility follows the shared list and is rechecked after every success, empty result
        // and error.
        if (StringUtils.isEmpty(amusementBeans)) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }


    @Override
    public void loadPage(final PageLoader.LoadCallback<AmusementBean> callback, final boolean isRefresh) {
        NetworkManager.getInstance().sendMyAmusementListRequest(new NetworkManager.ResponseCallback<GetMyAmusementListRsp>() {
            @Override
            public void onSuccess(GetMyAmusementListRsp info) {
                Logger.info("response success");
                // A null response and an empty list are treated alike. Both call onLoaded(null,
                // false), which ends further paging.
                if (!StringUtils.isEmpty(info) && !StringUtils.isEmpty((Object) info.amusementList)) {
                    // The cursor is stored before filtering, so the next page follows this one
                    // even if every item here is dropped.
                    pageContext = info.context;
                    CommonPageContextBean.savePageContext("amusement", pageContext);
                    List<Amusement> amusementList = new ArrayList<>();
                    for (Amusement amusement : info.amusementList) {
                        if (amusement.actId != 0) {
                            amusementList.add(amusement); // 去除actId为0的无效数据
                        }
                    }
                    // The filtered items become beans and go to the loader together with the
                    // server's hasMore flag.
                    List<AmusementBean> temp = AmusementBean.fromAmusements(amusementList);
                    callback.onLoaded(temp, info.hasMore);
                    updateEmptyView();
                } else {
                    Logger.info("response info is null ");
                    callback.onLoaded(null, false);
                    updateEmptyView();
                }
            }

            @Override
            public void onError(String errorMsg, int errorCode) {
                // On error the callback is not called, so both pull indicators are stopped here
                // directly. The toast joins message and code with no separator, so "timeout" and
                // -1 give "msg: timeout-1".
                ToastUtil.show("msg: " + errorMsg + "" + errorCode);
                Logger.info("onError retCode: " + errorCode);
                mPullRecyclerView.stopRefresh();
                mPullRecyclerView.stopLoadMore();
                updateEmptyView();
            }
        }, isRefresh ? null : pageContext, 0L, 0L, false);
    }

    @Override
    public void replaceAll(List<AmusementBean> data) {
        // Clears all stored AmusementBean rows before saving, so after a refresh the table holds
        // only the new data.
        DataManager.getInstance().deleteAll(AmusementBean.class);
        DataManager.getInstance().saveAll(data, AmusementBean.class);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 1) {
            recyclerLoader.reload();
        }
    }

    @Override
    public void saveItems(List<AmusementBean> items) {
        // Appends without clearing, unlike replaceAll.
        DataManager.getInstance().saveAll(items, AmusementBean.class);
    }

    @Override
    public int getTotalCount() {
        return DataManager.getInstance().count(AmusementBean.class);
    }

    @Override
    public List<AmusementBean> queryItems(long offset, long count) {
        // Reads stored rows ordered by "time". For example, offset 20 with count 10 returns the
        // 21st to 30th rows.
        return DataManager.getInstance().queryPage(AmusementBean.class, "time", offset, count);
    }

    /**
     * Binds each AmusementBean to an item_class_activity row and opens its detail screen on tap.
     */
    class AmusementAdapter extends RecyclerAdapter<AmusementBean> {

        public AmusementAdapter(Context context, int layoutId, List<AmusementBean> datas) {
            super(context, layoutId, datas);
        }

        @Override
        protected void convert(RecyclerViewHolder holder, final AmusementBean bean) {
            final ImageView classImg = holder.getView(R.id.class_amusement_img);
            TextView amusementText = holder.getView(R.id.amusement_title);
            View splitLine = holder.getView(R.id.class_amusement_split_line);
            TextView interestText = holder.getView(R.id.interest_text);
            TextView endTime = holder.getView(R.id.left_time);
            Button partiButton = holder.getView(R.id.parti_btn);
            final Amusement amusement = bean.amusement;
			// When the bean has no amusement, none of the row's views are set.
			if(null != amusement){
                String banner = amusement.photoURL;
                // Uses a bundled banner when there is no photo URL.
                if (StringUtils.isNotEmpty(banner)) {
                    ImageLoaderUtils.displayBanner(banner, classImg);
                } else {
                    classImg.setImageDrawable(getResources().getDrawable(R.drawable.class_feed_banner2));
                }
                amusementText.setText(amusement.actName);
                // Types 1 and 2 get the vote icon. Other types clear it explicitly, since a reused
                // row may still show it.
                if (bean.amusement.actType == 1 || bean.amusement.actType == 2) {
                    amusementText.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.icon_vote_amusement), null, null, null);
                } else {
                    amusementText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                }
                interestText.setText(getString(R.string.interest_cout, amusement.viewCount));
                // All times are compared with the server timestamp carried by the item. Here the
                // start is still ahead: with startTime 5000 and curSeverTimeStamp 2000, the
                // difference 3000 is formatted as the countdown to start.
                if(amusement.startTime - amusement.curSeverTimeStamp > 0)
                {
                    partiButton.setText("");
                    endTime.setVisibility(View.VISIBLE);
                    endTime.setText(getString(R.string.start_time,DateUtils.formatDuration(amusement.startTime - amusement.curSeverTimeStamp)));
                }else if((amusement.endTime != 0 && amusement.endTime - amusement.curSeverTimeStamp <= 0) ||
                        amusement.startTime - amusement.curSeverTimeStamp >= 0){
                    //活动未开始或已结束
                    if (amusement.endTime - amusement.curSeverTimeStamp < 0){
                        endTime.setVisibility(View.VISIBLE);
                        endTime.setText("");
                        partiButton.setText("");
                    }
                }else{
                    //活动未结束
                    partiButton.setText("");
                    if (amusement.endTime  == 0){
                        endTime.setVisibility(View.GONE);
                    }else{
                        endTime.setVisibility(View.VISIBLE);
                        endTime.setText(getString(R.string.left_time,DateUtils.formatDuration(amusement.endTime - amusement.curSeverTimeStamp)));
                    }
                }
                // Opens the detail screen with the activity id for result. A result code of 1
                // makes onActivityResult reload the list.
                holder.getRootView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Intent intent = new Intent(activity, AmusementDetailActivity.class);
                        intent.putExtra("activityId", amusement.actId);
                        intent.putExtra("enter_type", "ClassAmusementListActivity");
                        startActivityForResult(intent, REQUEST_DETAIL);
                        StatEvent.CLASS_AMUSEMENT_LIST_ITEM.reportEventWithType(bean.amusement.actName);
                    }
                });
                splitLine.setVisibility(View.VISIBLE);
            }
        }
    }
}
