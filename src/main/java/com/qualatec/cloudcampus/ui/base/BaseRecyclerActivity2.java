/*
 * Base activity for a pull-to-refresh list in which subclasses supply an item layout id and a
 * convert method. onInitData creates the adapter from createAdapter and forwards item clicks and
 * long clicks to overridable hooks. onInitView then finds the PullRecyclerView in
 * activity_base_recycler and sets refresh listener, colour, layout manager, optional decoration
 * and that adapter, so it relies on adapter already being set. Refresh callbacks arrive through
 * the OnRecyclerRefreshListener the class implements.
 */
package com.qualatec.cloudcampus.ui.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.qualatec.cloudcampus.R;
import com.qualatec.cloudcampus.view.recycler.PullRecyclerView;
import com.qualatec.cloudcampus.view.recycler.RecyclerAdapter;
import com.qualatec.cloudcampus.view.recycler.RecyclerViewHolder;
import com.qualatec.cloudcampus.view.recycler.layoutmanager.LayoutManager;
import com.qualatec.cloudcampus.view.recycler.layoutmanager.XLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseRecyclerActivity2<T> extends TitleBarActivity implements PullRecyclerView.OnRecyclerRefreshListener{
    private static final String TAG = BaseRecyclerActivity2.class.getSimpleName();

    protected PullRecyclerView recyclerView;

    protected RecyclerAdapter adapter;

    /**
     * Backing list passed to the adapter in createAdapter; it starts empty rather than null so the
     * adapter can be built before any data exists.
     */
    protected List<T> items = new ArrayList<>();

    /**
     * 初始化数据
     */
    @Override
    public void onInitData(Bundle savedInstanceState) {
        // createAdapter is an overridable factory, and the listeners below attach to whatever it
        // returns, including the section adapter of subclasses.
        adapter = createAdapter();
        adapter.setOnItemClickListener(new RecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The qualified this reaches the activity's hook; an unqualified onItemClick here
                // would call this anonymous listener's own method.
                BaseRecyclerActivity2.this.onItemClick(view, position);
            }
        });

        adapter.setOnItemLongClickListener(new RecyclerAdapter.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(View v, int position) {
                // Passes back the subclass's result, which is false unless onItemLongClick is
                // overridden.
                return BaseRecyclerActivity2.this.onItemLongClick(v, position);
            }
        });
    }

    protected void onItemClick(View itemView, int position) {
    }

    protected boolean onItemLongClick(View itemView, int position) {
        return false;
    }

    @Override
    public void onInitView() {
        super.onInitView();
        // The view is looked up in mRootView after super.onInitView has run.
        recyclerView = (PullRecyclerView) mRootView.findViewById(R.id.pull_recycler_view);
        recyclerView.setOnRecyclerRefreshListener(this);
        recyclerView.setColorSchemeResources(R.color.primary);
        recyclerView.setLayoutManager(createLayoutManager());
        // A decoration is added only when the factory returns non-null; the factory is called
        // again for the add, so an override may hand back a new instance.
        if (createItemDecoration() != null)
            recyclerView.addItemDecoration(createItemDecoration());
        recyclerView.setAdapter(adapter);

    }

    protected LayoutManager createLayoutManager() {
        return new XLinearLayoutManager(this);
    }

    /**
     * 得到布局Id
     */
    @Override
    public int getContentView() {
        return R.layout.activity_base_recycler;
    }

    /**
     * 返回Item的布局id
     *
     * @return 返回item的布局id
     */
    protected abstract int getItemLayoutId();

    /**
     * 建立RecyclerView.Adapter
     *
     * @return RecyclerView.Adapter
     */
    public RecyclerAdapter createAdapter() {
        // Inner adapter over items whose every bind is routed to this activity's abstract convert.
        return new BaseRecyclerAdapter(this, getItemLayoutId(), items);
    }

    /**
     * 建立recyclerView样式
     */
    public RecyclerView.ItemDecoration createItemDecoration() {
        return null;
    }

    protected abstract void convert(RecyclerViewHolder holder, T item);

    /**
     * Keeps binding logic in the activity: the adapter's convert only delegates to the outer
     * convert.
     */
    class BaseRecyclerAdapter extends RecyclerAdapter<T>{

        public BaseRecyclerAdapter(Context context, int layoutId, List<T> items) {
            super(context, layoutId, items);
        }

        @Override
        protected void convert(RecyclerViewHolder holder, T t) {
            BaseRecyclerActivity2.this.convert(holder, t);
        }
    }
}
