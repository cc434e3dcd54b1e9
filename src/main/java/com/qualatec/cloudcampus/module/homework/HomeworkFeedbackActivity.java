/*
 * Loads per-student feedback for one homework in one class and splits the students into a read
 * group and an unread group, each shown under a header with counts. The homework id and class list
 * come from intent extras. loadData requests the data for the class at selectedIndex, and showData
 * fills the inherited adapter from the response.
 */
package com.qualatec.cloudcampus.module.homework;

import android.os.Bundle;

import com.qualatec.common.util.ToastUtil;
import com.qualatec.common.util.StringUtils;
import com.qualatec.cloudcampus.R;
import com.qualatec.cloudcampus.module.notice.FeedbackItem;
import com.qualatec.cloudcampus.net.NetworkManager;
import com.qualatec.cloudcampus.ui.base.BaseFeedbackActivity;
import com.qualatec.thrift.cloudcampus.GetHomeworkCheckFeedbackRsp;
import com.qualatec.thrift.cloudcampus.HomeworkFeedback;

import java.util.List;

public class HomeworkFeedbackActivity extends BaseFeedbackActivity<GetHomeworkCheckFeedbackRsp> {

    private long feedbackId;

    @SuppressWarnings("unchecked")
    @Override
    public void onInitData(Bundle saveInstance) {
        super.onInitData(saveInstance);
        // Defaults to 0 when the "Id" extra is absent.
        feedbackId = getIntent().getLongExtra("Id", 0);
        // A raw cast of the serialized class list, hence the unchecked warning.
        classList = (List) getIntent().getSerializableExtra("class");
    }

    @Override
    public int getTitleResId() {
        return R.string.homework_feedback;
    }

    @Override
    public void loadData() {
        // Falls back to class id 0 when the class list is null or empty; otherwise selectedIndex
        // must be a valid index into it.
        long classId = StringUtils.isNotEmpty(classList) ? classList.get(selectedIndex).classId : 0;

        showProgressDialog(R.string.homework_feedback_request);
        NetworkManager.getInstance().sendTwoLongRequest(new NetworkManager.ResponseCallback<GetHomeworkCheckFeedbackRsp>() {
            @Override
            public void onSuccess(GetHomeworkCheckFeedbackRsp response) {
                dismissProgressDialog();
                showData(response);
            }

            @Override
            public void onError(String errMsg, int errCode) {
                dismissProgressDialog();
                ToastUtil.show(errMsg);
                // On failure the empty view is updated so the screen shows no stale state.
                updateEmptyView();
            }
        }, feedbackId, classId);
    }

    @Override
    public boolean isMultiChoice() {
        return true;
    }

    @Override
    public void showData(GetHomeworkCheckFeedbackRsp response) {
        // Emptying both lists stops a repeated call from carrying over students from an earlier
        // response.
        feedbackItems.clear();
        pendingItems.clear();
        // The response itself must be non-null; a null feedback list adds nothing and the adapter
        // is not notified.
        if (response.feedbackList != null) {
            int readCount = 0;
            for (HomeworkFeedback feedbackData : response.feedbackList) {
                FeedbackItem item = new FeedbackItem();
                item.confirmed = feedbackData.isFinished();
                item.text = feedbackData.getStudent().studentName;
                item.viewed = feedbackData.isIsView();
                // A finished student counts as read even if the homework was never viewed.
                if (item.confirmed || item.viewed) {
                    readCount++;
                    feedbackItems.add(item);
                } else {
                    pendingItems.add(item);
                }
            }

            if (StringUtils.isNotEmpty(feedbackItems)) {
                FeedbackItem headerItem = new FeedbackItem();
                // With 30 students and 12 read, this header is formatted with 12 and 30, and the
                // unread header below with 18 and 30, each followed by its label.
                headerItem.text = String.format(getCountFormat(), readCount, response.feedbackList.size()) +
                        getResources().getString(R.string.feedback_read);
                adapter.add(headerItem);
                adapter.addAll(feedbackItems);
            }

            if (StringUtils.isNotEmpty(pendingItems)) {
                FeedbackItem headerItem = new FeedbackItem();
                headerItem.text = String.format(getCountFormat(), response.feedbackList.size() - readCount,
                        response.feedbackList.size()) +
                        getResources().getString(R.string.feedback_unread);
                adapter.add(headerItem);
                adapter.addAll(pendingItems);
            }
            adapter.notifyDataSetChanged();

        }
    }

}
