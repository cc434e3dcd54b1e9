package com.qualatec.cloudcampus.module.homework;

import android.os.Bundle;

import com.qualatec.common.util.StringUtils;
import com.qualatec.cloudcampus.R;
import com.qualatec.cloudcampus.module.notice.FeedbackItem;
import com.qualatec.cloudcampus.net.NetworkManager;
import com.qualatec.cloudcampus.ui.base.BaseFeedbackActivity;
import com.qualatec.thrift.cloudcampus.GetHomeWorkFeedBackByClassRsp;
import com.qualatec.thrift.cloudcampus.HomeworkFeedback;

import java.util.List;

import rx.functions.Action1;

/**
 * Same read and unread grouping as HomeworkFeedbackActivity, but loaded per class through an Rx
 * request.
 */
public class HomeworkFeedbackByClassActivity extends BaseFeedbackActivity<GetHomeWorkFeedBackByClassRsp> {

    private long feedbackId;

    @SuppressWarnings("unchecked")
    @Override
    public void onInitData(Bundle saveInstance) {
        super.onInitData(saveInstance);
        classList = (List) getIntent().getSerializableExtra("class");
        // A missing "Id" extra gives -1 here.
        feedbackId = getIntent().getLongExtra("Id", -1);
    }

    @Override
    public int getTitleResId() {
        return R.string.homework_feedback;
    }

    @Override
    public void loadData() {
        // classId is 0 when there is no class list. Otherwise selectedIndex must be a valid index
        // into classList.
        long classId = StringUtils.isNotEmpty(classList) ? classList.get(selectedIndex).classId : 0;
        NetworkManager.getInstance().getHomeWorkFeedBackByClass(classId, feedbackId).
                subscribe(new Action1<GetHomeWorkFeedBackByClassRsp>() {
                    @Override
                    public void call(GetHomeWorkFeedBackByClassRsp response) {
                        // The list is filled before the dialog is dismissed.
                        showData(response);
                        dismissProgressDialog();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // On failure the empty view is refreshed and no message is shown.
                        dismissProgressDialog();
                        updateEmptyView();
                    }
                });
    }

    @Override
    public boolean isMultiChoice() {
        return true;
    }

    @Override
    public void showData(GetHomeWorkFeedBackByClassRsp respones) {
        feedbackItems.clear();
        pendingItems.clear();
        int readCount = 0;
        // No null check: the response must carry homeWorkList.
        for (HomeworkFeedback feedbackData : respones.homeWorkList) {
            FeedbackItem item = new FeedbackItem();
            item.confirmed = feedbackData.isFinished();
            item.text = feedbackData.getStudent().studentName;
            // Finished or viewed places the student in the read group.
            if (item.confirmed || item.viewed) {
                feedbackItems.add(item);
                readCount++;
            } else {
                pendingItems.add(item);
            }
        }
        // A header is added only for a non-empty group. Example: 12 students with 5 read gives
        // headers with (5, 12) and (7, 12).
        if (StringUtils.isNotEmpty(feedbackItems)) {
            FeedbackItem headerItem = new FeedbackItem();
            headerItem.text = String.format(getCountFormat(), readCount, respones.homeWorkList.size()) +
                    getResources().getString(R.string.feedback_read);
            adapter.add(headerItem);
            adapter.addAll(feedbackItems);
        }

        if (StringUtils.isNotEmpty(pendingItems)) {
            FeedbackItem headerItem = new FeedbackItem();
            headerItem.text = String.format(getCountFormat(), respones.homeWorkList.size() - readCount,
                    respones.homeWorkList.size()) +
                    getResources().getString(R.string.feedback_unread);
            adapter.add(headerItem);
            adapter.addAll(pendingItems);
        }
        adapter.notifyDataSetChanged();
    }

}
