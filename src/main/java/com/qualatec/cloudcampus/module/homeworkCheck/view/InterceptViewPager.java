/*
 * ViewPager whose touch interception can be switched off through ZoomGestures.InterceptLock, so
 * touch streams stay with child views while locked.
 */
package com.qualatec.cloudcampus.module.homeworkCheck.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class InterceptViewPager extends ViewPager implements ZoomGestures.InterceptLock {
    public static final String TAG = InterceptViewPager.class.getSimpleName();

    private boolean interceptLocked = false;

    public InterceptViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // While locked, interception is refused without calling super, so children keep every
        // event; unlocked, ViewPager decides as usual.
        return (!interceptLocked) && super.onInterceptTouchEvent(event);
    }

    @Override
    public void lockIntercept() {
        interceptLocked = true;
    }

    @Override
    public void unlockIntercept() {
        interceptLocked = false;
    }
}
