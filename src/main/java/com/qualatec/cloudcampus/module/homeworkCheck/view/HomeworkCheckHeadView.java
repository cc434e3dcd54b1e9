/*
 * Shows a homework-check header made of a notice area and a main head area, and sizes the inflated
 * root to match the service status. updateServiceStatus passes the status to the notice layout and
 * then sets the root's layout height: state 4 hides the main area, and every other state shows
 * both areas at their measured heights. Each measure pass also records the tallest child's height
 * in targetHeight, and animateToTargetHeight later animates the root's height toward that value.
 */
package com.qualatec.cloudcampus.module.homeworkCheck.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.qualatec.base.helper.CacheHelper;
import com.qualatec.framework.util.DateUtils;
import com.qualatec.cloudcampus.R;
import com.qualatec.thrift.homeworkcheck.ServiceStatus;

public class HomeworkCheckHeadView extends FrameLayout {


    NoticeLayout noticeLayout;

    private FrameLayout headView;
    private FrameLayout headNoticeView;

    private View headRoot;

    private LinearLayout headLayout;
    boolean expanded = true;
    /**
     * Tallest child height plus margins from the latest measure pass; it stays 0 until the first
     * measure, and while it is 0 animateToTargetHeight does nothing.
     */
    private int targetHeight = 0;


    public HomeworkCheckHeadView(Context context) {
        super(context);
        initView(context);
    }

    public HomeworkCheckHeadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public HomeworkCheckHeadView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        headRoot = View.inflate(context, R.layout.layout_homework_check_head, null);

        headLayout = (LinearLayout) headRoot.findViewById(R.id.head_view_layout);
        headNoticeView = (FrameLayout) headRoot.findViewById(R.id.homework_check_head_notice_view);
        headView = (FrameLayout) headRoot.findViewById(R.id.homework_check_head_view);

        noticeLayout = (NoticeLayout) headRoot.findViewById(R.id.notice_layout);

        // headRoot is the only child added here, and addView gives it layout params, so
        // setHeadViewHeight can change their height afterward.
        addView(headRoot);
    }


    /**
     * 更新服务状态
     */
    public void updateServiceStatus(ServiceStatus status) {
        noticeLayout.updateStatus(status);
        headRoot.setVisibility(View.VISIBLE);
        // State 4 hides the main head view. The notice keeps its height only when the cached
        // NEAR_SERVICE_TIME has expired; while it is still valid the root collapses to 0.
        if (status.state == 4) {
            boolean cacheValid = !DateUtils.isExpired((Long) CacheHelper.get(getContext(), "NEAR_SERVICE_TIME", 0L));
            if (!cacheValid) {
                headNoticeView.measure(0, 0);
                setHeadViewHeight(headNoticeView.getMeasuredHeight());
            } else {
                setHeadViewHeight(0);
            }

            headView.setVisibility(View.GONE);

        } else {
            headView.setVisibility(View.VISIBLE);
            // Measuring with UNSPECIFIED specs runs onMeasure on this view and its children, so
            // both measured heights used below are current.
            measure(0, 0);
            setHeadViewHeight(headNoticeView.getMeasuredHeight() + headView.getMeasuredHeight());
        }

        setVisibility(VISIBLE);
        invalidate();

    }


    /**
     * Setting the root's height through its layout params requests a new layout pass on each call,
     * including every animation frame.
     */
    private void setHeadViewHeight(int height) {
        ViewGroup.LayoutParams layoutParams = headRoot.getLayoutParams();
        layoutParams.height = height;
        headRoot.setLayoutParams(layoutParams);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Measures each child again with its margins after the FrameLayout pass, only to record
        // targetHeight; the size that super set stays unchanged.
        measureContent(widthMeasureSpec, heightMeasureSpec);
    }

    public void animateToTargetHeight() {
        if (targetHeight != 0) {
            headRoot.setVisibility(View.VISIBLE);
            // Starts from the notice view's current height, not the root's: with a notice height
            // of 120 and a target of 300, the root grows from 120 to 300 over one second.
            ValueAnimator animator = ValueAnimator.ofInt(headNoticeView.getHeight(), targetHeight);
            animator.setDuration(1000);
            animator.setInterpolator(new AccelerateDecelerateInterpolator());
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int animatedValue = (Integer) animation.getAnimatedValue();
                    setHeadViewHeight(animatedValue);
                }
            });
            animator.start();
        }
    }

    public void measureContent(int widthMeasureSpec, int heightMeasureSpec) {

        int count = getChildCount();

        boolean measureMatchParentChildren =
                MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY &&
                        MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY;

        // 记录所有子View所需的最大高度，作为展开动画的目标高度
        int maxHeight = 0;
        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
            final LayoutParams lp = (LayoutParams) child.getLayoutParams();

            final int childHeight = child.getMeasuredHeight() + lp.topMargin
                    + lp.bottomMargin;

            maxHeight = Math.max(maxHeight, childHeight);
        }

        // Never below the suggested minimum height, so the view's minimum height and its
        // background's minimum still apply to the target.
        targetHeight = Math.max(maxHeight, getSuggestedMinimumHeight());


    }

}
