/*
 * Collects a free-text question from the user and posts it to the server. onInitView watches the
 * text field so the title bar's right-hand action is clickable only while the trimmed text is
 * non-empty, then focuses the field and raises the keyboard. onRightClick reports a stat event,
 * rejects empty input, shows a progress dialog and subscribes to postQuestion. Both the success
 * and error callbacks close the dialog, and a success also finishes the screen.
 */
package com.qualatec.cloudcampus.module.news;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import butterknife.Bind;

import com.afollestad.materialdialogs.MaterialDialog;
import com.qualatec.cloudcampus.R;
import com.qualatec.common.util.DialogUtil;
import com.qualatec.common.util.KeyboardUtils;
import com.qualatec.common.util.StringUtils;
import com.qualatec.common.util.ToastUtil;
import com.qualatec.cloudcampus.module.report.StatEvent;
import com.qualatec.cloudcampus.net.NetworkManager;
import com.qualatec.cloudcampus.ui.base.TitleBarActivity;
import com.qualatec.thrift.cloudcampus.PostQuestionRsp;

import logging.core.Logger;

import rx.functions.Action1;

public class  NewsFeedBackActivity extends TitleBarActivity {

    private static final String TAG = NewsFeedBackActivity.class.getSimpleName();

    @Bind(R.id.news_feed_back_tv)
    EditText mFeedBackView;

    @Override
    public void onInitTitle() {
        setBackBtn();
        setTitleText("成长话题");
        setRightText("提交");
        // mFeedBackView is read here, so the view binding must already be in place when the title
        // is initialised; with an empty field the action starts disabled.
        clickableRightText(mFeedBackView.getText().length() != 0);
    }

    @Override
    public int getContentView() {
        return R.layout.activity_news_question;
    }

    @Override
    public void onInitView() {
        mFeedBackView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Trimming keeps whitespace-only input from enabling the action, e.g. "   " trims
                // to length 0.
                clickableRightText(s.toString().trim().length() != 0);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        mFeedBackView.requestFocus();
        KeyboardUtils.showKeyboard(this);
    }

    @Override
    public void onRightClick(View view) {
        StatEvent.NEWS_ASK_PAGE_CONFIRMBTN_CLICKED.reportEvent();
        Logger.debug("send request");
        // The untrimmed text is what gets sent, so leading and trailing spaces reach the server.
        String question = mFeedBackView.getText().toString();
        if (StringUtils.isEmpty(question)) {
            ToastUtil.show("提交内容不能为空");
            return;
        }
        // The dialog is final so both callbacks can dismiss it; on failure the screen stays open
        // with the text intact so the user can submit again.
        final MaterialDialog dialog = DialogUtil.showProgressDialog(this, "正在提交…");
        NetworkManager.getInstance().postQuestion(question).subscribe(new Action1<PostQuestionRsp>() {
            @Override
            public void call(PostQuestionRsp postQuestionRsp) {
                dialog.dismiss();
                ToastUtil.show("提交成功");
                finish();
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                dialog.dismiss();
                ToastUtil.showMessage("提交失败");
                Logger.debug(throwable.getMessage());
            }
        });

    }

}
