/*
 * Base support fragment that keeps the host activity from onAttach, builds its view through
 * createView and binds views into it. When hasEventBus is true, it ties default EventBus
 * registration to onStart and onStop. Page calls by simple class name run on resume and pause only
 * while the user-visible hint is set. setUserVisibleHint also triggers them while the fragment is
 * resumed.
 */
package com.qualatec.cloudcampus.ui.base;

import logging.core.Logger;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import org.greenrobot.eventbus.EventBus;

public abstract class BaseFragment extends com.trello.rxlifecycle.components.support.RxFragment {

    /**
     * Set in onAttach(Activity); null before attachment.
     */
    protected Activity activity;

    protected View rootView;

    protected abstract View createView(LayoutInflater inflater, ViewGroup parent);

    @Override
    public void onAttach(Activity activity) {

        super.onAttach(activity);

        this.activity = activity;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        rootView = createView(inflater, container);

        // Binds this fragment's fields against the freshly created root.
        ButterKnife.bind(this, rootView);

        return rootView;
    }

    @Override
    public void onDestroyView() {

        super.onDestroyView();
    }

    @Override
    public void onStart() {
        super.onStart();

        if(hasEventBus() && !EventBus.getDefault().isRegistered(this)){
            Logger.debug("registerEventBus:" + this);
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if ( getUserVisibleHint())
        {
            trackPage(true,false);
        }

    }

    @Override
    public void onPause() {
        super.onPause();

        if ( getUserVisibleHint())
        {
            trackPage(false,false);

        }
    }

    @Override
    public void onStop() {
        // Unregisters before super.onStop, mirroring registration after super.onStart.
        if(hasEventBus() && EventBus.getDefault().isRegistered(this)){
            Logger.debug("unregisterEventBus:" + this);
            EventBus.getDefault().unregister(this);
        }
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public boolean hasEventBus() {
        return false;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser)
    {
        super.setUserVisibleHint(isVisibleToUser);

        // A resumed fragment reports visibility changes here; otherwise onResume and onPause
        // report them.
        if ( isResumed() )
        {
            this.trackPage(isVisibleToUser,true);
        }

    }

    /**
     * A true isResume calls c_2.a with the simple class name, and false calls c_2.b.
     */
    private void trackPage(boolean isResume,boolean setUserVisibleHint)
    {
        if ( isResume )
        {
            com.umeng.a.c_2.a(getClass().getSimpleName());
        }else
        {
            com.umeng.a.c_2.b(getClass().getSimpleName());
        }
    }
}
