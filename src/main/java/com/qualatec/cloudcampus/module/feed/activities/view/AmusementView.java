/*
 * Abstract base for activity-detail header views. Each constructor runs init, which asks the
 * subclass to inflate its layout and then sets vertical orientation and a white background.
 * setAmusementData stores the model and calls the subclass's bindData to fill the views.
 */
package com.qualatec.cloudcampus.module.feed.activities.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.widget.LinearLayout;

import com.qualatec.cloudcampus.R;
import com.qualatec.thrift.cloudcampus.Amusement;

/** 活动详情头部基类 View */

public abstract class AmusementView extends LinearLayout {
    protected Amusement amusement;
    protected SparseBooleanArray expandedStates = new SparseBooleanArray();
    public boolean hasJoined;

    public AmusementView(Context context) {
        super(context);
        init(context);
    }

    public AmusementView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AmusementView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // This runs inside the superclass constructor, so a subclass's inflateLayout executes
        // before that subclass's own fields and constructor body are set up.
        inflateLayout(context);
        setOrientation(LinearLayout.VERTICAL);
        setBackgroundResource(R.color.white);
    }

    /**
     * 设置数据
     */
    public void setAmusementData(Amusement amusement) {
        this.amusement = amusement;
        bindData();
    }

    public void onJoined() {
    }

    protected abstract void inflateLayout(Context context);

    protected abstract void bindData();
}
