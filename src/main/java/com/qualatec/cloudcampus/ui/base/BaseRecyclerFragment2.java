/*
 * Fragment version of the pull-to-refresh list base. initData builds the adapter from
 * createAdapter and forwards item clicks and long clicks to overridable hooks. setupListeners then
 * finds the PullRecyclerView in rootView and attaches refresh listener, colour, layout manager,
 * optional decoration and that adapter, so adapter must already be set when it runs. The content
 * view is the same activity_base_recycler layout the activity base uses.
 */
package com.qualatec.cloudcampus.ui.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import com.qualatec.cloudcampus.R;
import com.qualatec.cloudcampus.view.recycler.PullRecyclerView;
import com.qualatec.cloudcampus.view.recycler.RecyclerAdapter;
import com.qualatec.cloudcampus.view.recycler.RecyclerViewHolder;
import com.qualatec.cloudcampus.view.recycler.layoutmanager.LayoutManager;
import com.qualatec.cloudcampus.view.recycler.layoutmanager.XLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseRecyclerFragment2<T> extends TitleFragment implements PullRecyclerView.OnRecyclerRefreshListener{
    protected PullRecyclerView recyclerView;

    protected RecyclerAdapter adapter;

    /**
     * Starts as an empty list so createAdapter can hand it over before any data is loaded.
     */
    protected List<T> items = new ArrayList<>();

    /**
     * 初始化数据
     */
    @Override
    public void initData(Bundle savedInstanceState) {
        // The click listeners below attach to whatever createAdapter returns, so overriding it
        // keeps click handling.
        adapter = createAdapter();
        adapter.setOnItemClickListener(new RecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Qualified this is needed; an unqualified call would resolve to this anonymous
                // listener's own onItemClick.
                BaseRecyclerFragment2.this.onItemClick(view, position);
            }
        });

        adapter.setOnItemLongClickListener(new RecyclerAdapter.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(View v, int position) {
                return BaseRecyclerFragment2.this.onItemLongClick(v, position);
            }
        });
    }

    protected void onItemClick(View itemView, int position) {
    }

    protected boolean onItemLongClick(View itemView, int position) {
        return false;
    }

    @Override
    public void setupListeners() {
         // rootView is the view returned by createContentView, which contains pull_recycler_view.
         recyclerView = (PullRecyclerView) rootView.findViewById(R.id.pull_recycler_view);
         recyclerView.setOnRecyclerRefreshListener(this);
         recyclerView.setColorSchemeResources(R.color.primary);
         recyclerView.setLayoutManager(createLayoutManager());
         // Decoration is added only when non-null; the factory runs twice, once for the check and
         // once for the add.
         if (createItemDecoration() != null)
         recyclerView.addItemDecoration(createItemDecoration());
         recyclerView.setAdapter(adapter);
    }

    protected LayoutManager createLayoutManager() {
        // Built from getActivity, so it needs the fragment to be attached.
        return new XLinearLayoutManager(getActivity());
    }


    /**
     * 返回Item的布局id
     *
     * @return 返回item的布局id
     */
    protected abstract int getItemLayoutId();
    protected abstract void convert(RecyclerViewHolder holder, T item);

    /**
     * 建立RecyclerView.Adapter
     *
     * @return RecyclerView.Adapter
     */
    public RecyclerAdapter createAdapter() {
        // Uses the host activity as context; each bind goes to this fragment's convert.
        return new BaseFragmentRecyclerAdapter(getActivity(), getItemLayoutId(), items);
    }

    /**
     * 建立recyclerView样式
     */
    public RecyclerView.ItemDecoration createItemDecoration() {
        return null;
    }


    @Override
    public View createContentView(LayoutInflater inflater) {
        // With a null parent the inflated root is not attached to any container here.
        return inflater.inflate(R.layout.activity_base_recycler, null);
    }

    class BaseFragmentRecyclerAdapter extends RecyclerAdapter<T>{

        public BaseFragmentRecyclerAdapter(Context context, int layoutId, List<T> items) {
            super(context, layoutId, items);
        }

        @Override
        protected void convert(RecyclerViewHolder holder, T t) {
            // Delegates so subclasses implement binding on the fragment instead of writing an
            // adapter.
            BaseRecyclerFragment2.this.convert(holder,t);
        }
    }
}
