/*
 * Fragment counterpart of the recycler activity. setupListeners finds the ViewFlipper, inflates
 * the optional empty and other layouts and builds the PageLoader last. The refresh, paging and
 * item methods then delegate to that loader and to the adapter from BaseRecyclerFragment2. Each
 * refresh starts a load and installs a listener that forwards loaded data to onDataLoaded.
 */
package com.qualatec.cloudcampus.ui.base;

import logging.core.Logger;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.qualatec.cloudcampus.R;
import com.qualatec.cloudcampus.view.recycler.PageLoader;

import java.util.List;

/**
 * 带下拉刷新和加载更多的列表Fragment
 */
public abstract class BaseRecyclerFragment<T, E> extends BaseRecyclerFragment2<T> implements PageLoader.Callback {

    public ViewFlipper viewFlipper;
    private TextView emptyTextView;
    private Button emptyButton;
    private FrameLayout otherView;
    private View loadingView;
    private boolean loadingViewAttached;

    /**
     * Null until setupListeners finishes; every method that uses it needs that setup to have run.
     */
    private PageLoader<T,E> recycler;

    @Override
    public void setupListeners() {
        super.setupListeners();

        //viewFlipper
        viewFlipper = (ViewFlipper) rootView.findViewById(R.id.base_view_flipper);
        viewFlipper.setDisplayedChild(0);

        onInitContent();

        //emptyView
        if(getEmptyLayoutRes() != 0){
            FrameLayout emptyView = (FrameLayout) rootView.findViewById(R.id.empty_view);
            // Inflates with the host activity's inflater into the empty_view frame; 0 from
            // getEmptyLayoutRes skips this and leaves the empty-view fields null.
            getActivity().getLayoutInflater().inflate(getEmptyLayoutRes(), emptyView);
            emptyTextView = (TextView) rootView.findViewById(R.id.empty_view_ico_tv);
            emptyButton = (Button) rootView.findViewById(R.id.empty_view_btn);
            onEmptyViewInflated();
        }

        //otherView
        if(getOtherLayoutRes() != 0){
            otherView = (FrameLayout) rootView.findViewById(R.id.other_view);
            getActivity().getLayoutInflater().inflate(getOtherLayoutRes(), otherView);
        }

        // A null result from getLoadingView makes attachLoadingView and detachLoadingView do
        // nothing.
        if(getLoadingView() != null)
            loadingView = getLoadingView();


        // Built last, after viewFlipper is found. The host activity must be an RxAppCompatActivity, or
        // this cast throws ClassCastException.
        recycler = new PageLoader<T, E>((com.trello.rxlifecycle.components.support.RxAppCompatActivity) getActivity(), this, recyclerView, viewFlipper);
    }


    @Override
    public View createContentView(LayoutInflater inflater) {
        // Same layout as the activity variant, so setupListeners finds the same view ids.
        return inflater.inflate(R.layout.activity_base_data_recycler, null);
    }

    @Override
    public void onRefresh() {
        Logger.debug("onPullRefresh");
        // Each refresh replaces the loader's listener with a new one that forwards to
        // onDataLoaded.
        recycler.load(true);
        recycler.setOnDataLoadedListener(new PageLoader.OnDataLoadedListener<T>() {
            @Override
            public void onLoaded(List<T> data, boolean refresh) {
                onDataLoaded(data, refresh);
            }
        });
    }

    @Override
    public void onLoadMore() {
        Logger.debug("onLoadMore");
        recycler.load(false);
    }

    /**
     * Subclass hook; its second argument is the refresh flag the listener receives.
     */
    protected void onDataLoaded(List<T> data, boolean hasMore) {

    }


    protected void onInitContent(){

    }

    /**
     * Needs rootView, so it can run only after onCreateView. It shows the retry button and sets
     * its click listener, replacing any earlier one.
     */
    public void setRetryListener(View.OnClickListener listener) {

        Button errBtn = (Button)rootView.findViewById(R.id.error_retry_btn);
        errBtn.setVisibility(View.VISIBLE);
        errBtn.setOnClickListener(listener);
    }


    protected void onEmptyViewInflated() {

    }

    public View getLoadingView(){
        return null;
    }

    public int getEmptyLayoutRes() {
        return R.layout.base_empty_view;
    }

    public void setEmptyIcon(int resId)
    {
        if(emptyTextView != null)
            emptyTextView.setCompoundDrawablesWithIntrinsicBounds(0,resId,0,0);
    }

    public void setEmptyText(int resId)
    {
        if(emptyTextView != null)
            emptyTextView.setText(resId);
    }

    public void setEmptyButtonText(int resId)
    {
        if(emptyButton != null){
            emptyButton.setVisibility(View.VISIBLE);
            emptyButton.setText(resId);
        }
    }

    public void showEmptyButton()
    {
        if(emptyButton != null)
            emptyButton.setVisibility(View.VISIBLE);
    }

    public void hideEmptyButton()
    {
        if(emptyButton != null)
            emptyButton.setVisibility(View.GONE);
    }

    public Button getEmptyButton() {
        return emptyButton;
    }

    public int getOtherLayoutRes() {
        return 0;
    }

    public View getOtherView(){
        return otherView;
    }

    public void attachLoadingView(){
        // The flag stops the loading view from being attached twice; detach runs only after a
        // matching attach.
        if(loadingView != null && !loadingViewAttached) {
            recyclerView.attachView(loadingView);
            loadingViewAttached = true;
        }
    }

    public void detachLoadingView(){
        if(loadingView != null && loadingViewAttached){
            recyclerView.detachView();
            loadingViewAttached = false;
        }
    }

    // 显示错误页
    public void showErrorView()
    {
        viewFlipper.setDisplayedChild(3);
    }



    /**
     * Adds to the cache first when present, then appends to the adapter.
     */
    public void addItem(T t) {
        if(recycler.getCache() != null)
        {
            recycler.getCache().add(t);
        }
        this.adapter.add(t);
    }

    public void insertItem(T t)
    {


        // The adapter insert at position 0 happens before the cache insert.
        adapter.insert(0,t);
        if(recycler.getCache() != null)
        {
            recycler.getCache().insert(t);
        }

    }

    /**
     * Only the cache changes; the adapter is not touched.
     */
    public void updateItem(T t) {
        if(recycler.getCache() != null)
        {
            recycler.getCache().update(t);
        }
    }

    public E getAdapterData(){
        // Typed through PageLoader<T,E>, so no cast is needed here, unlike the activity variant.
        return recycler.getData();
    }

    public void putData(String userId,E data){
        recycler.putData(userId,data);
    }
    public void setPullEnabled(boolean b) {
        recycler.setPullEnabled(b);
    }

    public void hideLoading(){
        recyclerView.stopLoading();
    }
}
