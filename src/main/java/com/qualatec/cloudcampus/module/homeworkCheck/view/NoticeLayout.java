/*
 * Shows a service notice above the homework-check screen from a ServiceStatus, using two stacked
 * inflated views: a head banner with a message and button, and a slim notice bar. updateStatus
 * picks one by status.state, fills its texts with fallbacks and wires clicks. A click records the
 * time under the cache key NEAR_SERVICE_TIME, which then hides the bar for the rest of that day in
 * state 4.
 */
package com.qualatec.cloudcampus.module.homeworkCheck.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.jakewharton.rxbinding.view.RxView;
import com.qualatec.common.util.StringUtils;
import com.qualatec.base.helper.CacheHelper;
import com.qualatec.framework.util.DateUtils;
import com.qualatec.cloudcampus.R;
import com.qualatec.cloudcampus.util.UrlRouter;
import com.qualatec.thrift.homeworkcheck.ServiceStatus;

import rx.Observable;
import rx.functions.Action1;

public class NoticeLayout extends FrameLayout {
    public NoticeLayout(Context context) {
        super(context);
        initViews(context);
    }

    public NoticeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public NoticeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    View headTop;

    View noticeBar;

    TextView noticeMsg;

    TextView noticeButton;

    TextView uncheckCount;

    private void initViews(Context context) {
        headTop = View.inflate(context, R.layout.layout_homework_check_head_top, null);
        noticeBar = View.inflate(context, R.layout.uncheck_notice_bar, null);
        noticeMsg = (TextView) headTop.findViewById(R.id.homework_check_head_notice_msg);
        noticeButton = (TextView) headTop.findViewById(R.id.homework_check_head_btn);
        uncheckCount = (TextView) noticeBar.findViewById(R.id.uncheck_count_number_notice_bar);
        this.addView(headTop);
        this.addView(noticeBar);
    }

    public void updateStatus(final ServiceStatus status) {
        // State 2 hides everything, state 4 uses the bar, and every other state uses the head
        // banner. For example, in state 4 after a click earlier today, both the bar and the whole
        // layout are hidden, whatever msg holds.
        if (status.state == 2) {
            this.setVisibility(GONE);
        } else {
            this.setVisibility(VISIBLE);

            if (status.state == 4) {
                if (StringUtils.isNotEmpty(status.msg))
                    this.uncheckCount.setText(status.msg);
                else
                    this.uncheckCount.setText("提示信息");

                this.headTop.setVisibility(GONE);
                // A time written by a click on either the bar or the banner button counts here, so
                // clicking the banner while in another state also mutes the bar for that day.
                Long lastTime = (Long) CacheHelper.get(this.getContext(), "NEAR_SERVICE_TIME", 0L);
                if (DateUtils.isToday(lastTime)) {
                    noticeBar.setVisibility(GONE);
                    this.setVisibility(GONE);
                } else
                    noticeBar.setVisibility(VISIBLE);
            } else {
                if (StringUtils.isNotEmpty(status.msg))
                    this.noticeMsg.setText(status.msg);
                else
                    this.noticeMsg.setText("提示信息");
                if (StringUtils.isNotEmpty(status.operationString))
                    this.noticeButton.setText(status.operationString);
                else
                    this.noticeButton.setText("继续使用");
                this.headTop.setVisibility(VISIBLE);
                noticeBar.setVisibility(GONE);
            }
            // Clicks on the banner button and on the bar go to one handler. It saves the current
            // time first, then opens jumpUrl only if the context is an Activity and the URL is not
            // empty. The empty error handler keeps a stream error from ending as an
            // unhandled-error exception.
            Observable.merge(RxView.clicks(noticeButton),RxView.clicks(noticeBar)).subscribe(new Action1<Void>() {
                @Override
                public void call(Void aVoid) {
                    CacheHelper.put(NoticeLayout.this.getContext(), "NEAR_SERVICE_TIME", Long.valueOf(System.currentTimeMillis()));
                    if (NoticeLayout.this.getContext() instanceof Activity && StringUtils.isNotEmpty(status.jumpUrl)) {
                        UrlRouter.getInstance().open((Activity) NoticeLayout.this.getContext(), status.jumpUrl);
                    }
                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {

                }
            });

            this.invalidate();
        }
    }
}
