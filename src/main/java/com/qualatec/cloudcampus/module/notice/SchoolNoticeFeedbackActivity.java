/*
 * Shows which recipients have read or confirmed one school notice. onInitView requests feedback
 * for the notice id from the intent. The response's rates and flag are stored in fields before
 * renderFeedback picks one of two layouts. With no per-person entries it shows a ring that
 * FeedbackHandler animates by repeatedly calling updateProgress until it reaches viewRate.
 * Otherwise it splits the entries into read and unread groups, each headed by a count row, inside
 * the FeedbackAdapter list. onDestroy drops queued messages so the animation stops with the
 * activity.
 */
package com.qualatec.cloudcampus.module.notice;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;

import com.qualatec.common.util.ToastUtil;
import com.qualatec.common.util.StringUtils;
import com.qualatec.cloudcampus.R;
import com.qualatec.cloudcampus.net.NetworkManager;
import com.qualatec.cloudcampus.net.NetworkManager.ResponseCallback;
import com.qualatec.cloudcampus.ui.base.FeedbackAdapter;
import com.qualatec.cloudcampus.ui.base.TitleBarActivity;
import com.qualatec.cloudcampus.view.progress.HoloCircularProgressBar;
import com.qualatec.thrift.cloudcampus.GetSchoolNoticeFeedBackRsp;
import com.qualatec.thrift.cloudcampus.SchoolNoticeFeedback;
import com.qualatec.thrift.cloudcampus.UpdateType;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class SchoolNoticeFeedbackActivity extends TitleBarActivity {

    @Bind(R.id.listView_school_feedback)
    ListView mListView;
    @Bind(R.id.tv_school_feedback_prompt)
    TextView mprogress_prompt;
    @Bind(R.id.ll_school_feedback)
    View ll_gridLayout;
    @Bind(R.id.rl_school_feedback)
    View rl_progressLayout;
    @Bind(R.id.textview_rate)
    TextView textViewRate;

    private HoloCircularProgressBar progressBar;

    public static final String NOTICE_ID_EXTRA = "notice_id";

    private long noticeId;
    private List<SchoolNoticeFeedback> feedbackList;
    /**
     * Incremented once per read entry in classifyFeedbacks and used in both group headers' counts.
     */
    private int readCount;

    /**
     * Value currently drawn on the ring, as a fraction; updateProgress steps it up toward
     * viewRate.
     */
    private double progress = 0.0;
    /**
     * rate and viewRate are fractions from the response, shown as whole percentages after
     * multiplying by 100.
     */
    private double rate;
    private double viewRate;
    private boolean needFeedback = false;
    /**
     * Filled by classifyFeedbacks: confirmed or viewed entries go to readList, all others to
     * unreadList.
     */
    private List<FeedbackItem> readList = new ArrayList<>();
    private List<FeedbackItem> unreadList = new ArrayList<>();


    private FeedbackAdapter adapter;
    private static final int MSG_UPDATE_PROGRESS = 10021;
    /**
     * The handler is a static nested class holding only a weak reference, so queued messages do
     * not keep the activity reachable.
     */
    private final FeedbackHandler handler = new FeedbackHandler(this);

    @Override
    public void onInitTitle() {
        setBackBtn();
        setTitleText(getString(R.string.notice_feedback));
    }

    @Override
    public void onInitData(Bundle savedInstanceState) {
        // Falls back to 0 when the extra is absent.
        noticeId = getIntent().getLongExtra(NOTICE_ID_EXTRA, 0);
        feedbackList = new ArrayList<>();
    }

    @Override
    public void onInitView() {
        super.onInitView();
        progressBar = (HoloCircularProgressBar)findViewById(R.id.holoCircularProgressBar);
        adapter = new FeedbackAdapter(this);
        mListView.setAdapter(adapter);
        // The adapter is attached before the request so renderFeedback has a list to fill.
        requestFeedback();
    }

    private void requestFeedback() {
        showProgressDialog(R.string.homework_feedback_request);
        NetworkManager.getInstance().fetchSchoolNoticeFeedBack(new ResponseCallback<GetSchoolNoticeFeedBackRsp>() {
            @Override
            public void onSuccess(GetSchoolNoticeFeedBackRsp rsp) {
                // These fields must be set before renderFeedback, which reads viewRate, rate and
                // needFeedback.
                rate=rsp.rate;
                viewRate=rsp.viewRate;
                needFeedback = rsp.needFeedback;
                renderFeedback(rsp);
                dismissProgressDialog();
            }

            @Override
            public void onError(String error, int errorCode) {
                dismissProgressDialog();
                ToastUtil.showToast(error);
            }
        }, noticeId);
    }

    private void renderFeedback(GetSchoolNoticeFeedBackRsp rsp) {
        // The three lists are emptied before being refilled from this response.
        feedbackList.clear();
        readList.clear();
        unreadList.clear();
        FeedbackItem readItem, unReadItem;
        feedbackList.addAll(rsp.getFeedBackList());
        if (StringUtils.isEmpty(feedbackList)) {
            rl_progressLayout.setVisibility(View.VISIBLE);
            ll_gridLayout.setVisibility(View.INVISIBLE);
            // The ring animates only for a positive viewRate, with its first step 200 ms later;
            // otherwise it is set straight to 0%.
            if (viewRate > 0) {
                handler.sendEmptyMessageDelayed(MSG_UPDATE_PROGRESS, 200);
            } else {
                progressBar.setProgress(0);
                textViewRate.setText("0%");
            }
            if(needFeedback){
                // Percentages are rounded to whole numbers, e.g. viewRate 0.456 becomes 45.6 and
                // is shown as "46".
                mprogress_prompt.setText(String.format(getResources().getString(R.string.tv_school_feedback_prompt), String.format("%.0f", (float) viewRate * 100f),String.format("%.0f", (float) rate * 100f)));
            }else{
                mprogress_prompt.setText(String.format(getResources().getString(R.string.tv_school_read_prompt), String.format("%.0f", (float) viewRate * 100f)));
            }
        } else {
            rl_progressLayout.setVisibility(View.INVISIBLE);
            ll_gridLayout.setVisibility(View.VISIBLE);

            classifyFeedbacks(feedbackList);
            if (StringUtils.isNotEmpty(readList)) {
                readItem = new FeedbackItem();
                // Header shows read count over total, e.g. 3 read of 10 entries gives "3/10"
                // followed by the read label.
                readItem.text = String.format("%d/%d", readCount, feedbackList.size()) + getResources().getString(R.string.feedback_read);
                adapter.add(readItem);
                adapter.addAll(readList);
            }
            if (StringUtils.isNotEmpty(unreadList)) {
                unReadItem = new FeedbackItem();
                // Unread count is total minus readCount, e.g. 10 - 3 gives "7/10".
                unReadItem.text = String.format("%d/%d", feedbackList.size() - readCount, feedbackList.size()) + getResources().getString(R.string.feedback_unread);
                adapter.add(unReadItem);
                adapter.addAll(unreadList);
            }
            adapter.notifyDataSetChanged();
        }

    }

    /**
     * An entry counts as read if it is finished or viewed; within each group the response order is
     * kept.
     */
    private void classifyFeedbacks(List<SchoolNoticeFeedback> feedbackList) {
        FeedbackItem feedbackItem;
        for (SchoolNoticeFeedback feedback : feedbackList) {
            feedbackItem = new FeedbackItem();
            feedbackItem.text = feedback.name;
            feedbackItem.confirmed = feedback.finished;
            feedbackItem.viewed = feedback.isIsView();
            if (feedbackItem.confirmed || feedbackItem.viewed) {
                ++readCount;
                readList.add(feedbackItem);
            } else {
                unreadList.add(feedbackItem);
            }
        }
    }

    @Override
    public int getContentView() {
        return R.layout.activity_schoolnotice_feedback;
    }

    @Override
    public void onLeftClick(View v) {
        finish();
    }
    @Override
    public List<UpdateType> needConfig() {
        List<UpdateType> list = new ArrayList<>();
        list.add(UpdateType.UpdateAddressBook);
        return list;
    }
    private static class FeedbackHandler extends Handler {
        private WeakReference<SchoolNoticeFeedbackActivity> activityRef;

        public FeedbackHandler(SchoolNoticeFeedbackActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // Messages arriving after the activity has been collected are ignored.
            if (activityRef.get() != null) {
                switch (msg.what) {
                    case MSG_UPDATE_PROGRESS:
                        activityRef.get().updateProgress();
                        break;
                }
            }
        }
    }
    /**
     * Each call adds one step to progress, clamps it at viewRate, redraws the ring and label, and
     * reschedules itself 8 ms later while still below viewRate. progressDif is progress/viewRate
     * rounded to two decimals. The step stays 0.01 until that ratio passes 0.25, then becomes
     * 0.03. For example, with viewRate 0.8 and progress 0.3 the ratio is 0.38, so progress moves
     * to 0.33.
     */
    private void updateProgress() {
        if (viewRate > progress) {
            float progressDif = Math.round(progress / viewRate * 100) / 100F;
            double progressSmooth = 0.01;
            if (0.25 < progressDif) {
                progressSmooth = 0.03f;
            } else if (0.75 < progressDif) {
                progressSmooth = 0.06f;
            }

            progress = (progress + progressSmooth);

            // Clamping makes the last frame land exactly on viewRate, which also stops the
            // rescheduling below.
            if (progress > viewRate) {
                progress = viewRate;
            }

            progressBar.setProgress((float) progress);
            textViewRate.setText(String.format("%.0f", progress * 100) + "%");
        }

        if (progress < viewRate) {
            handler.sendEmptyMessageDelayed(MSG_UPDATE_PROGRESS, 8);
        }
    }
    @Override
    protected void onDestroy() {
        // Removes any pending animation message so updateProgress never runs on a destroyed
        // activity.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
