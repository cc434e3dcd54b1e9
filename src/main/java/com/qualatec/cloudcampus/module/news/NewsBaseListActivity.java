/*
 * Base class for screens that show a pageable news list backed by a local store. onInitData
 * creates dataList. onInitView wraps that same list in an adapter that draws each row through the
 * subclass's bindItem, then gives the list view, adapter and list to a ListLoadHelper and starts a
 * refresh. The helper calls back into the LoadListener methods here, which read and write the
 * store through DataManager for the class that getBeanClass names. onInitData must run before
 * onInitView, or the adapter and helper would get a null list.
 */
package com.qualatec.cloudcampus.module.news;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.Bind;

import com.qualatec.common.util.StringUtils;
import com.qualatec.cloudcampus.R;
import com.qualatec.cloudcampus.data.DataManager;
import com.qualatec.cloudcampus.ui.base.TitleBarActivity;
import com.qualatec.cloudcampus.view.adapter.BaseListAdapter2;
import com.qualatec.cloudcampus.view.adapter.ViewHolder;
import com.qualatec.cloudcampus.view.listview.ListLoadHelper;
import com.qualatec.cloudcampus.view.listview.XListView;
import com.qualatec.cloudcampus.view.text.DrawableSpan;
import com.qualatec.thrift.common.CommonPageContext;

import java.util.ArrayList;
import java.util.List;

public abstract class NewsBaseListActivity<T> extends TitleBarActivity implements ListLoadHelper.LoadListener<T> {

    @Bind(R.id.news_list)
    protected XListView mXListView;
    @Bind(R.id.news_empty_layout)
    protected FrameLayout emptyLayout;
    protected String category;

    //keep the page context(from remote) of certain page
    protected CommonPageContext pageContext = null;
    protected BaseListAdapter2<T> adapter;
    /**
     * One list instance, shared by reference with the adapter and the load helper. Subclasses
     * change it directly and then call notifyDataSetChanged.
     */
    protected List<T> dataList;
    ListLoadHelper<T> loadHelper;

    @Override
    public void onInitData(Bundle savedInstanceState) {
        super.onInitData(savedInstanceState);
        dataList = new ArrayList<>();
    }

    @Override
    public void onInitView() {
        adapter = new BaseListAdapter2<T>(this, R.layout.item_news_layout, dataList) {
            @Override
            protected void convert(ViewHolder holder, T item) {
                NewsBaseListActivity.this.bindItem(holder, item);
            }

        };
        emptyLayout.setVisibility(View.GONE);
        mXListView.setAdapter(adapter);
        loadHelper = new ListLoadHelper<>(this, mXListView, adapter, dataList);
        // After the helper, which is the list's refresh listener.
        mXListView.autoRefresh();
    }

    protected abstract void bindItem(ViewHolder holder, T item);

    /**
     * Selects which stored type every DataManager call in this class works on.
     */
    protected abstract Class<T> getBeanClass();

    /**
     * 将“投票”样式添加至标题文字最后
     */
    protected CharSequence formatTitle(String title) {
        CharSequence styledCS = title;
        if (!StringUtils.isEmpty(title)) {
            SpannableStringBuilder builder = new SpannableStringBuilder(title);
            Drawable drawable = getResources().getDrawable(R.drawable.icon_vote);
            // A Drawable has empty bounds until they are set, so without this call the span would
            // draw nothing. The intrinsic size keeps the icon at its natural size.
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            // The span covers only the last character: for a 5-character title the range is 4 to
            // 5. An empty title skips this block and comes back unchanged.
            builder.setSpan(new DrawableSpan(drawable), title.length() - 1, title.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            styledCS = builder;
        }
        return styledCS;
    }

    @Override
    public int getTotalCount() {
        return DataManager.getInstance().count(getBeanClass());
    }

    @Override
    public List<T> queryItems(long start, long end) {
        // Passes "time" as the ordering field, together with the start and end of the window that
        // the helper asks for.
        return DataManager.getInstance().queryPage(getBeanClass(), "time", start, end);
    }

    @Override
    public void replaceAll(List<T> list) {
        DataManager dataManager = DataManager.getInstance();
        // Replaces the stored set: every row of the bean class is deleted before the new list is
        // saved. saveItems below only saves and keeps existing rows.
        dataManager.deleteAll(getBeanClass());
        dataManager.saveAll(list, getBeanClass());
    }

    public void updateEmptyView() {
        // Shows the empty layout exactly when dataList has no items. Subclasses call this after
        // loads and after removing a row.
        if (StringUtils.isNotEmpty(dataList)) {
            emptyLayout.setVisibility(View.GONE);
        } else {
            emptyLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void saveItems(List<T> list) {
        DataManager dataManager = DataManager.getInstance();
        dataManager.saveAll(list, getBeanClass());
    }
}
