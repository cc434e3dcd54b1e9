/*
 * Shows the unpaid-service screen from a ServiceStatus, using an inflated layout whose views are
 * looked up once and then filled by setUI. When the status carries a coupon, it shows a free-card
 * panel with remaining times and days plus an open-service button, and the main button opens a
 * fixed poster page. Otherwise both are hidden and the main button follows the status's jumpUrl.
 * Every navigation needs the context to be an Activity and does nothing otherwise.
 */
package com.qualatec.cloudcampus.module.homeworkCheck.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qualatec.common.util.StringUtils;
import com.qualatec.cloudcampus.R;
import com.qualatec.cloudcampus.ui.PageUrl;
import com.qualatec.cloudcampus.util.UrlRouter;
import com.qualatec.thrift.homeworkcheck.Coupon;
import com.qualatec.thrift.homeworkcheck.ServiceStatus;

public class HomeworkCheckUnPaidLayout extends FrameLayout {
    public HomeworkCheckUnPaidLayout(Context context) {
        super(context);
        initViews(context);
    }

    public HomeworkCheckUnPaidLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public HomeworkCheckUnPaidLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }


    LinearLayout freeCardLayout;
    Button gotoUseButton;
    TextView freeCardTimes;
    TextView freeCardDays;
    TextView introduction;
    TextView customerService;
    Button openServiceButton;

    private void initViews(Context context) {
        // The layout is inflated with no parent, so its root's XML layout attributes are dropped
        // and addView gives it this frame's default params.
        View unpaidView = View.inflate(context, R.layout.homeworkcheck_unpaid_view, null);
        freeCardLayout = (LinearLayout) unpaidView.findViewById(R.id.iv_free_card);
        gotoUseButton = (Button) unpaidView.findViewById(R.id.btn_goto_use);
        freeCardTimes = (TextView) unpaidView.findViewById(R.id.tv_free_card_times);
        freeCardDays = (TextView) unpaidView.findViewById(R.id.tv_free_card_days);
        introduction = (TextView) unpaidView.findViewById(R.id.tv_introduction);
        customerService = (TextView) unpaidView.findViewById(R.id.tv_customer_service);
        openServiceButton = (Button) unpaidView.findViewById(R.id.btn_open_service);

        this.addView(unpaidView);
    }

    public void setUI(ServiceStatus status)
    {
        bindStatus(status);
    }

    private void bindStatus(final ServiceStatus status)
    {
        // The coupon test goes through StringUtils.isNotEmpty on the Coupon object, and the same
        // test decides both the panel here and the button label below.
        final Coupon coupon = status.coupon;
        if (StringUtils.isNotEmpty(coupon)) {//有单次点卡 显示免费打卡界面
            freeCardLayout.setVisibility(View.VISIBLE);
            freeCardTimes.setText(String.format(getContext().getResources().getString(R.string.free_card_times), coupon.leftExperienceTimes));
            freeCardDays.setText(String.format(getContext().getResources().getString(R.string.free_card_remain_days), coupon.leftDays));
            openServiceButton.setVisibility(View.VISIBLE);
            // Listeners are set again on each call, and setOnClickListener keeps only the last
            // one, so rebinding with a new status replaces the earlier targets. An empty jumpUrl
            // makes this click do nothing.
            openServiceButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (HomeworkCheckUnPaidLayout.this.getContext() instanceof Activity && StringUtils.isNotEmpty(status.jumpUrl)) {
                        UrlRouter.getInstance().open((Activity) HomeworkCheckUnPaidLayout.this.getContext(), status.jumpUrl);
                    }
                }
            });
            gotoUseButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (HomeworkCheckUnPaidLayout.this.getContext() instanceof Activity) {
                        UrlRouter.getInstance().open((Activity) HomeworkCheckUnPaidLayout.this.getContext(), new PageUrl("homeworkReviewPoster"));
                    }
                }
            });
        } else {
            freeCardLayout.setVisibility(View.GONE);
            openServiceButton.setVisibility(View.GONE);
            gotoUseButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (HomeworkCheckUnPaidLayout.this.getContext() instanceof Activity && StringUtils.isNotEmpty(status.jumpUrl)) {
                        UrlRouter.getInstance().open((Activity) HomeworkCheckUnPaidLayout.this.getContext(), status.jumpUrl);
                    }
                }
            });
        }

        // The consultation text and introduction are filled whichever branch ran above.
        customerService.setText(String.format(getContext().getResources().getString(R.string.huoyan_consultation_phone), status.huoyanId));
        introduction.setText(status.msg);

        // The label depends on remaining uses, not just on the coupon. A coupon with
        // leftExperienceTimes 0 still shows the free-card panel but takes its label from
        // operationString, while 3 left gives the fixed submit-now label.
        if(StringUtils.isNotEmpty(coupon) && coupon.leftExperienceTimes>0){
            gotoUseButton.setText("立即提交作业");
        }else {
            gotoUseButton.setText(status.operationString);
        }
    }
}
