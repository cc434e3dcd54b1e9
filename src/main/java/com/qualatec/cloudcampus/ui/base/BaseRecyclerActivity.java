/*
 * List activity that adds a ViewFlipper, optional empty and other layouts and an optional loading
 * view to the recycler screen from BaseRecyclerActivity2, and hands paging to a PageLoader.
 * onInitView runs through BaseActivity.onCreate: it finds the flipper and inflates the optional
 * layouts. The loader is built only after super.onCreate returns, so the refresh and item methods
 * depend on that order. Refresh and load-more both call load, and item edits update the loader's
 * cache alongside the adapter.
 */
package com.qualatec.cloudcampus.ui.base;

import logging.core.Logger;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.qualatec.cloudcampus.R;
import com.qualatec.cloudcampus.view.recycler.PageLoader;

/**
 * 带下拉刷新和加载更多的列表Activity
 */
public abstract class BaseRecyclerActivity<T, E> extends BaseRecyclerActivity2<T> implements PageLoader.Callback<T> {

    public ViewFlipper viewFlipper;
    private TextView emptyTextView;
    private Button emptyButton;
    private FrameLayout otherView;
    private View loadingView;
    private boolean loadingViewAttached;
    private PageLoader recycler;

    @Override
    public void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);

        // Built after super.onCreate, by which time onInitView has assigned viewFlipper. recycler
        // is null until here, so onRefresh, onLoadMore and the item methods must not run from
        // onInitData or onInitView.
        recycler = new PageLoader(this,this,recyclerView,viewFlipper);
    }


    @Override
    public void onInitView() {
        super.onInitView();

        //viewFlipper
        viewFlipper = (ViewFlipper) mRootView.findViewById(R.id.base_view_flipper);
        viewFlipper.setDisplayedChild(0);

        onInitContent();

        //emptyView
        if(getEmptyLayoutRes() != 0){
            FrameLayout emptyView = (FrameLayout) mRootView.findViewById(R.id.empty_view);
            getLayoutInflater().inflate(getEmptyLayoutRes(), emptyView);
            emptyTextView = (TextView) mRootView.findViewById(R.id.empty_view_ico_tv);
            emptyButton = (Button) mRootView.findViewById(R.id.empty_view_btn);
            onEmptyViewInflated();
        }

        //otherView
        if(getOtherLayoutRes() != 0){
            otherView = (FrameLayout) mRootView.findViewById(R.id.other_view);
            getLayoutInflater().inflate(getOtherLayoutRes(), otherView);
        }

        // A null result from getLoadingView leaves loadingView null, and then attachLoadingView
        // and detachLoadingView do nothing.
        if(getLoadingView() != null)
            loadingView = getLoadingView();

        //refreshLayout
        recyclerView.stopLoading();
    }


    protected void onInitContent(){

    }

    protected void onEmptyViewInflated() {

    }

    @Override
    public int getContentView(){
        return R.layout.activity_base_data_recycler;
    }

    public View getLoadingView(){
        return null;
    }

    public int getEmptyLayoutRes() {
        return R.layout.base_empty_view;
    }

    public void setEmptyIcon(int resId)
    {
        // Puts the drawable above the text and clears the left, right and bottom drawables.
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
        // Setting the text also makes the button visible.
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


    @Override
    public void onRefresh() {
        Logger.debug("onPullRefresh");
        // onRefresh passes true and onLoadMore passes false to the same load call.
        recycler.load(true);
    }

    @Override
    public void onLoadMore() {
        Logger.debug("onLoadMore");
        recycler.load(false);
    }

    /**
     * Appends to the loader's cache when it has one, and always to the adapter.
     */
    public void addItem(T t){
        if(recycler.getCache() != null){
            recycler.getCache().add(t);
        }
        adapter.add(t);
    }

    /**
     * Puts the item at adapter position 0, then inserts it into the cache when present.
     */
    public void insertItem(T t){

        adapter.insert(0,t);
        if(recycler.getCache() != null){
            recycler.getCache().insert(t);
        }

    }

    /**
     * Changes only the cache; the adapter is not touched here.
     */
    public void updateItem(T t){
        if(recycler.getCache() != null){
            recycler.getCache().update(t);
        }
    }

    /**
     * Unchecked cast of the loader's data to E; a wrong E fails only where the result is used.
     */
    public E getAdapterData(){
        return (E)recycler.getData();
    }

    public void putData(String userId,E data){
        recycler.putData(userId,data);
    }
    public void setPullEnabled(boolean b)
    {
        recycler.setPullEnabled(b);
    }

    public void hideLoading(){
        recyclerView.stopLoading();
    }
}
