/*
 * Shows one wrong question's corrected paper and sends feedback on it. The ids come from the
 * "homeworkId" and "paperId" extras; onInitView fetches the paper by paperId and passes it, with
 * homeworkId, to the CheckDetailLayout. sendFeedback turns the checked boxes into reason numbers
 * and posts them with the trimmed note. On success it calls markFeedbackSent, which disables the
 * button; the same call runs at start when the "paperIsfeedback" extra is true.
 */
package com.qualatec.cloudcampus.module.homeworkCheck.homeworkDetail;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import butterknife.Bind;
import butterknife.OnClick;

import com.qualatec.common.util.ToastUtil;
import com.qualatec.cloudcampus.R;
import com.qualatec.cloudcampus.module.homeworkCheck.view.CheckDetailLayout;
import com.qualatec.cloudcampus.net.NetworkManager;
import com.qualatec.cloudcampus.ui.base.TitleBarActivity;
import com.qualatec.thrift.homeworkcheck.GetPaperRsp;
import com.qualatec.thrift.homeworkcheck.PostPaperFeedbackRsp;

import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

/**
 * 错题详情：显示错题的批改图，可选原因并填写说明反馈。原因编号从 1 起，按界面上选项的顺序。
 */
public class WrongQuestionDetailActivity extends TitleBarActivity {

    @Bind(R.id.layout_wrong_question)
    CheckDetailLayout mPaperLayout;
    @Bind(R.id.chk_reason_answer)
    CheckBox mReasonAnswer;
    @Bind(R.id.chk_reason_check)
    CheckBox mReasonCheck;
    @Bind(R.id.chk_reason_other)
    CheckBox mReasonOther;
    @Bind(R.id.et_wrong_question_note)
    EditText mNote;
    @Bind(R.id.btn_wrong_question_feedback)
    Button mFeedbackBtn;

    private long homeworkId;
    private long paperId;

    @Override
    public void onInitTitle() {
        setBackBtn();
        setTitleText("错题详情");
    }

    @Override
    public void onInitData(Bundle savedInstanceState) {
        homeworkId = getIntent().getLongExtra("homeworkId", 0);
        paperId = getIntent().getLongExtra("paperId", 0);
    }

    @Override
    public void onInitView() {
        // A paper that already has feedback gets its button disabled before the paper loads, so it
        // cannot be sent again.
        if (getIntent().getBooleanExtra("paperIsfeedback", false)) {
            markFeedbackSent();
        }
        NetworkManager.getInstance().getPaper(paperId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<GetPaperRsp>() {
                    @Override
                    public void call(GetPaperRsp rsp) {
                        mPaperLayout.setPaper(rsp.getPaper(), homeworkId);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                    }
                });
    }

    @OnClick(R.id.btn_wrong_question_feedback)
    void sendFeedback(View v) {
        List<Integer> reasons = new ArrayList<>();
        // The array order sets the numbers: answer is 1, check is 2 and other is 3. With check and
        // other ticked, reasons becomes [2, 3].
        CheckBox[] boxes = {mReasonAnswer, mReasonCheck, mReasonOther};
        for (int i = 0; i < boxes.length; i++) {
            if (boxes[i].isChecked()) {
                reasons.add(i + 1);
            }
        }
        // At least one reason is required; the note may be empty.
        if (reasons.isEmpty()) {
            ToastUtil.show("请选择反馈原因");
            return;
        }
        NetworkManager.getInstance().postPaperFeedback(homeworkId, paperId, reasons, mNote.getText().toString().trim())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<PostPaperFeedbackRsp>() {
                    @Override
                    public void call(PostPaperFeedbackRsp rsp) {
                        ToastUtil.show("反馈已提交");
                        markFeedbackSent();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                    }
                });
    }

    private void markFeedbackSent() {
        // Disabling the button keeps feedback that was already sent from being posted again from
        // this screen.
        mFeedbackBtn.setEnabled(false);
        mFeedbackBtn.setText("已反馈");
    }

    @Override
    public int getContentView() {
        return R.layout.activity_wrong_question_detail;
    }
}
