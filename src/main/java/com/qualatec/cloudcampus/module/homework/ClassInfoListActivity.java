/*
 * Base screen for one class's details, showing a list of items of type T with a fallback empty
 * view. onInitData creates the empty backing list. onInitView has the subclass fill that list
 * through loadData before the adapter is built on the same list. The adapter delegates each row to
 * bindItem, and the screen then shows either the list or the empty view.
 */
package com.qualatec.cloudcampus.module.homework;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.qualatec.common.util.StringUtils;
import com.qualatec.cloudcampus.R;
import com.qualatec.cloudcampus.account.AccountManager;
import com.qualatec.cloudcampus.ui.base.TitleBarActivity;
import com.qualatec.cloudcampus.view.adapter.BaseListAdapter2;
import com.qualatec.cloudcampus.view.adapter.ViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * 班级详情基础页
 */
public abstract class ClassInfoListActivity<T> extends TitleBarActivity{
    /**
     * Built when the instance is created from the current user id and the runtime subclass's
     * simple name, so each user and each subclass get a distinct key.
     */
    protected String cacheKey = AccountManager.getInstance().getUserId() + this.getClass().getSimpleName();
    protected ListView listView;
    protected List<T> dataList;
    protected BaseListAdapter2<T> adapter;
    protected FrameLayout emptyView;
    protected TextView stateText;

    @Override
    public void onInitTitle() {
        setBackBtn();
        setTitleID(R.string.homework_count_right_title);
    }

    @Override
    public void onInitData(Bundle bundle) {
        dataList = new ArrayList<T>();
    }

    @Override
    public int getContentView() {
        return R.layout.activity_class_info;
    }

    @Override
    public void onInitView() {
        stateText = (TextView) findViewById(R.id.class_info_state);
        stateText.setText(getStateDescription());

        emptyView = (FrameLayout) findViewById(R.id.empty_view_fl);

        // loadData runs before the adapter exists and before updateEmptyState, so a subclass that
        // fills the list synchronously here gets both the rows and the empty-view choice right.
        // Data added later needs its own adapter refresh and another updateEmptyState call.
        loadData(dataList);
        adapter = new BaseListAdapter2<T>(this, R.layout.item_class_info, dataList) {
            @Override
            protected void convert(ViewHolder viewHolder, T item) {
                ClassInfoListActivity.this.bindItem(viewHolder, item);
            }
        };

        listView = (ListView) findViewById(R.id.behavior_class_info_list);
        listView.setAdapter(adapter);

        updateEmptyState();//show or hide emptyview
    }

    /**
     * Defaults to an empty state line; subclasses override it to describe the class state shown
     * above the list.
     */
    protected String getStateDescription() {
        return "";
    }

    /**
     * 更新空页面状态
     */
    protected void updateEmptyState() {
        // Exactly one of the two views is visible: a non-empty list shows the ListView, and an
        // empty list shows the empty view.
        if (StringUtils.isNotEmpty(dataList)) {
            emptyView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        }
    }

    /**
     * 加载数据，子类实现
     */
    public abstract void loadData(List<T> dataList);


    /**
     * 绑定列表，子类实现
     */
    protected abstract void bindItem(ViewHolder viewHolder, T t);
}
