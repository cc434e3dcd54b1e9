/*
 * Shows, for one notice and one class, which students' parents have confirmed or viewed it and
 * which have not. onInitData reads the notice id and class list from the intent, and loadData then
 * requests feedback for the selected class. showData splits each response into a read group and an
 * unread group, adding a count header row in front of each group that has entries.
 */
package com.qualatec.cloudcampus.module.notice;

import android.os.Bundle;

import com.qualatec.cloudcampus.R;
import com.qualatec.common.util.StringUtils;
import com.qualatec.common.util.ToastUtil;
import com.qualatec.cloudcampus.net.NetworkManager;
import com.qualatec.cloudcampus.ui.base.BaseFeedbackActivity;
import com.qualatec.thrift.cloudcampus.GetNoticeCheckFeedbackRsp;
import com.qualatec.thrift.cloudcampus.NoticeFeedback;

import java.util.List;

/**
 * 老师端看到的家长签收情况
 */
public class ClassNoticeFeedbackActivity extends BaseFeedbackActivity<GetNoticeCheckFeedbackRsp> {
    private long noticeId;

    @Override
    public void onInitData(Bundle savedInstanceState) {
        super.onInitData(savedInstanceState);

        // A missing "Id" extra leaves the notice id at 0.
        noticeId = getIntent().getLongExtra("Id", 0L);
        classList = (List) getIntent().getSerializableExtra("class");
    }

    @Override
    public int getTitleResId() {
        return R.string.notice_feedback;
    }

    @Override
    public void loadData() {
        // When there is no class list, class id 0 is sent with the request.
        long classId = 0;
        if (StringUtils.isNotEmpty(classList)) {
            classId = classList.get(selectedIndex).classId;
        }
        showProgressDialog(R.string.homework_feedback_request);
        NetworkManager.getInstance().sendLongPairRequest(new NetworkManager.ResponseCallback<GetNoticeCheckFeedbackRsp>() {
            @Override
            public void onSuccess(GetNoticeCheckFeedbackRsp data) {
                dismissProgressDialog();
                showData(data);
            }

            @Override
            public void onError(String errorMsg, int errorCode) {
                dismissProgressDialog();
                ToastUtil.show(errorMsg);
                // After a failed request, the empty-state view is refreshed rather than leaving
                // the previous rows in doubt.
                updateEmptyView();
            }
        }, noticeId, classId);
    }

    @Override
    public void showData(GetNoticeCheckFeedbackRsp data) {
        // Both partition lists are rebuilt from scratch for every response.
        feedbackItems.clear();
        pendingItems.clear();
        int readCount = 0;
        for (NoticeFeedback feedback : data.feedbackList) {
            FeedbackItem feedbackItem = new FeedbackItem();
            feedbackItem.confirmed = feedback.isFinished();
            feedbackItem.text = feedback.getStudent().studentName;
            feedbackItem.viewed = feedback.isIsView();
            // An entry counts as read if it was confirmed or viewed; only entries with neither go
            // to pending. For example, 5 students with 2 viewed, 1 confirmed and 2 with neither
            // give readCount 3 and 2 pending.
            if (!feedbackItem.confirmed && !feedbackItem.viewed) {
                pendingItems.add(feedbackItem);
            } else {
                readCount++;
                feedbackItems.add(feedbackItem);
            }
        }

        if (StringUtils.isNotEmpty(feedbackItems)) {
            FeedbackItem itemTypeData = new FeedbackItem();
            // The header gets readCount and the total, so the example gives 3 of 5 followed by the
            // read label.
            String format = String.format(getCountFormat(), readCount, data.feedbackList.size());
            itemTypeData.text = format + getResources().getString(R.string.feedback_read);
            adapter.add(itemTypeData);
            adapter.addAll(feedbackItems);
        }
        if (StringUtils.isNotEmpty(pendingItems)) {
            FeedbackItem itemTypeData = new FeedbackItem();
            // The unread count is the total minus readCount, which is 2 of 5 in the example.
            String format = String.format(getCountFormat(), data.feedbackList.size() - readCount, data.feedbackList.size());
            itemTypeData.text = format + getResources().getString(R.string.feedback_unread);
            adapter.add(itemTypeData);
            adapter.addAll(pendingItems);
        }
        // One notification covers both sections after all rows are added.
        adapter.notifyDataSetChanged();
    }


}
