/*
 * Lists class amusements, with paging handled by PageHelper. The activity acts as the data source:
 * it issues the network request and stores, appends, counts and queries AmusementBean rows through
 * DataManager. PageHelper gets the list view, adapter and the shared amusements list. A page
 * context restored per user is sent with requests that do not clear the list. Users allowed to
 * view statistics get a right button that opens the statistics screen.
 */
package com.qualatec.cloudcampus.module.feed.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.Bind;

import com.qualatec.common.util.StringUtils;
import com.qualatec.cloudcampus.R;
import com.qualatec.cloudcampus.account.AccountManager;
import com.qualatec.cloudcampus.data.DataManager;
import com.qualatec.cloudcampus.data.bean.CommonPageContextBean;
import com.qualatec.cloudcampus.helper.PageHelper;
import com.qualatec.cloudcampus.module.feed.bean.AmusementBean;
import com.qualatec.cloudcampus.module.report.ReportType;
import com.qualatec.cloudcampus.net.NetworkManager;
import com.qualatec.cloudcampus.ui.base.TitleBarActivity;
import com.qualatec.cloudcampus.view.adapter.FeedListAdapter;
import com.qualatec.cloudcampus.view.listview.XListView;
import com.qualatec.thrift.common.CommonPageContext;

import java.util.ArrayList;
import java.util.List;

public class ClassAmusementActivity extends TitleBarActivity
        implements PageHelper.PageDataSource {

    /**
     * Set during construction to this instance, so the adapter field initializer can use it.
     */
    private Activity activity = this;
    static final String TAG = ClassAmusementActivity.class.getSimpleName();
    private FrameLayout emptyView;
    private PageHelper adapterHelper;
    private static final int REQUEST_CODE = 10;

    //XListView组件
    @Bind(R.id.class_activity_list)
    XListView mXListView;

    CommonPageContext pageContext = null;

    /**
     * The adapter and PageHelper share this list object, so rows added through either are seen by
     * both.
     */
    private List<AmusementBean> amusements = new ArrayList<>();   //新建一个列表
    /**
     * Built in a field initializer, before onCreate runs, so the adapter exists by the time
     * onInitView attaches it.
     */
    FeedListAdapter adapter = new ClassAmusementAdapter(this, activity,    //继承了Apdater
            R.layout.item_class_activity, amusements);

    @Override
    public void onInitTitle() {
        setTitleText(getString(R.string.activities_title_content));
        setBackBtn();

        if (AccountManager.getInstance().canViewStatistics()) {   //统计按钮
            setRightBtn(R.drawable.right_statistcs);
        }
    }

    @Override
    public int getContentView() {
        return R.layout.activity_class_active;
    }

    @Override
    public void onInitData(Bundle savedInstanceState) {
        // The key "amusement" is stored per user; with no stored value pageContext stays null and
        // requests start from the first page.
        CommonPageContextBean pboBean = CommonPageContextBean.restorePageContext("amusement",
                AccountManager.getInstance().getUserId());
        if (pboBean != null) {
            pageContext = pboBean.context;
        }
    }

    /**
     * get Content form database to list view
     */
    @Override
    public void onInitView() {
        emptyView = (FrameLayout) findViewById(R.id.empty_view_fl);

        emptyView.setVisibility(View.GONE);

        adapterHelper = new PageHelper<>(
                this, mXListView, adapter, amusements);

        // The adapter is attached before start, so the list can show rows as soon as PageHelper
        // begins.
        mXListView.setAdapter(adapter);
        mXListView.setFooterDividersEnabled(false);
        adapterHelper.start();
    }

    /**
     * 统计按钮到统计活动
     */
    @Override
    public void onRightClick(View v) {
        Intent intent = new Intent(this, AmusementStatisticsActivity.class);
        startActivity(intent);
        ReportType.AMUSEMENT_LIST_COUNT_CLICKED.report();
    }

    /**
     * 无活动时显示过度界面
     */
    final void updateEmptyView() {
        // The empty view follows the shared list, so it must be called after the list changes.
        if (StringUtils.isEmpty(amusements)) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * down loading internet data
     */
    @Override
    public void requestPage(PageHelper.PageCallback pageCallback, boolean clearAll) {
        // clearAll sends a null context so the server returns the first page; the zeros and false
        // are passed through unchanged.
        NetworkManager.getInstance().getAmusementList(new AmusementListCallback(this,
                pageCallback), clearAll ? null : pageContext, 0, 0, false);
    }

    @Override
    public void replaceCache(List datas) {
        // Replacing deletes every cached row first, so the cache ends up holding only the new
        // rows.
        DataManager.getInstance().deleteAll(AmusementBean.class);
        DataManager.getInstance().saveAll(datas, AmusementBean.class);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 装载内容
     */
    @Override
    public void appendCache(List datas) {
        // Appends keep existing rows and add the new page after them.
        DataManager.getInstance().saveAll(datas, AmusementBean.class);
    }

    @Override
    public int getCacheCount() {
        return DataManager.getInstance().count(AmusementBean.class);
    }

    @Override
    public List queryCache(long version, long time) {
        // Reads cached rows through the "time" column with the version and time given by
        // PageHelper.
        return DataManager.getInstance().query(AmusementBean.class, "time", version, time);
    }
}
