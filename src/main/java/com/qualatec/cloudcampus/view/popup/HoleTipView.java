/*
 * Inflates the first-use tip layout into this RelativeLayout and keeps its ClipHoleView, so
 * callers can place the clear circular area by screen size.
 */
package com.qualatec.cloudcampus.view.popup;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.qualatec.cloudcampus.R;
import com.qualatec.cloudcampus.view.cropper.ClipHoleView;

/**
 * 首次使用时的提示
 */
public class HoleTipView extends RelativeLayout {

    private Context     context;
    private ClipHoleView holeView;

	public HoleTipView(Context context) {
		super(context);
		this.context = context;
        initViews();
	}

	public HoleTipView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
        initViews();
	}

    /**
     * 初始化圆形透明区域
     */
    private void initViews() {
		// Inflating with this view as root attaches the layout's children here, so the hole can be
		// found in the returned view.
		View holeTipView = inflate(context, R.layout.activity_first_timer_notice_tip, this);
		holeView = (ClipHoleView) holeTipView.findViewById(R.id.hole);
    }

    /**
     * 设置透明区域的位置等信息
     *
     * @param screenWidth  屏幕宽
     * @param screenHeight 屏幕高
     */
    public void setHole(int screenWidth, int screenHeight) {
        holeView.setHole(screenWidth, screenHeight);
        // invalidate asks for a redraw so the new hole position appears on screen.
        holeView.invalidate();
    }

}
