/*
 * A teacher-facing screen for writing homework and publishing it to the selected classes. It
 * builds on the shared publish screen and supplies the content, photos, targets and privacy flag
 * that FeedPublisher reads. The editor starts with a dated title and a bullet, restores any draft,
 * then adds a bullet whenever a newline is typed at the end. The send button checks connectivity
 * and content, trims a trailing bare bullet and starts FeedPublisher with this activity.
 * markPosting, onPostDone and showError show progress, open the homework list, or report failure.
 */
package com.qualatec.cloudcampus.module.homework;

import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

import com.qualatec.framework.util.DateUtils;
import com.qualatec.common.util.ToastUtil;
import com.qualatec.common.util.NetworkUtil;
import com.qualatec.common.util.StringUtils;
import com.qualatec.cloudcampus.R;
import com.qualatec.cloudcampus.account.config.type.ClassInfoManager;
import com.qualatec.cloudcampus.player.FeedPublisher;
import com.qualatec.cloudcampus.ui.common.PublishActivity;
import com.qualatec.thrift.cloudcampus.LinkText;
import logging.core.Logger;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class HomeworkPublishActivity extends PublishActivity implements FeedPublisher.HomeworkTarget {

    public static final int REQUEST_CODE = 1000;
    private static final int DEFAULT_INDEX = 0;
    private static final String TAG = HomeworkPublishActivity.class.getSimpleName();

    /**
     * Mirrors the editor text; both the text watcher and the send path rewrite it.
     */
    private String content;

    @Override
    public void onInitTitle() {
        super.onInitTitle();
        setTitleText("布置作业");
        setBackBtn();
        setRightText("布置");
    }

    @Override
    public void onInitView() {
        super.onInitView();
        // The default text is the date title (month and day without padding, weekday, then 作业：), a
        // newline and a bullet.
        mContent.setText(buildDefaultTitle() + "\n• ");
        content = mContent.getText().toString();
        // Puts the caret after the bullet so typing continues on the first item.
        mContent.setSelection(content.length());
        // The draft is restored after the default text so it can replace it. The watcher is
        // attached last, so neither setText call triggers bullet insertion.
        restoreDraft();
        addBulletOnNewline();
    }

    @Override
    protected boolean isTeacherMode() {
        return true;
    }

    // 在末尾换行时自动补上新的条目符号
    private void addBulletOnNewline() {
        mContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Adds a bullet only when the first inserted character is a newline and the caret
                // is at the end of the text. A newline typed in the middle gets no bullet, and the
                // length check guards charAt.
                int length = s.toString().length();
                content = mContent.getText().toString();
                if (length > start) {
                    if (length == mContent.getSelectionEnd()) {
                        if (s.toString().charAt(start) == '\n') {
                            content = s.toString() + "• ";
                            mContent.setText(content);
                            mContent.setSelection(content.length());
                        }
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    public void onRightClick(View view) {
        // Offline taps are ignored with no message.
        if (!NetworkUtil.isConnected()) {
            return;
        }
        Logger.debug("send homework");
        if (checkCanSubmit()) {
            super.onRightClick(view);
            content = getLinkText().toString().trim();
            // Only the first bullet is checked. After trimming, for example, "…作业：\n•", that
            // bullet is the last character and is cut off. If earlier items exist, a trailing
            // bullet stays.
            int index = content.indexOf("•");
            if (index == content.length() - 1) {
                content = content.substring(0, index);
            }
            mContent.setText(content);
            mContent.setSelection(content.length());
            // Publishing starts with this activity as the source of content, targets and
            // callbacks.
            new FeedPublisher().begin(this);
        }
    }

    /**
     * Returns true only when classes are selected and there is text or at least one photo. With no
     * selection it always returns false, after a message that depends on whether the user has no
     * classes, only inactive classes, or simply chose none.
     */
    private boolean checkCanSubmit() {
        if (!StringUtils.isEmpty(getTargetIds())) {
            // The prefilled title counts as text, so this fails only when the editor has been
            // cleared and no photo is attached.
            if (TextUtils.isEmpty(getLinkText().getText()) && getPicPaths().size() == 0) {
                ToastUtil.show(getResources().getString(R.string.confirm_no_content));
                return false;
            }
        } else {
            if (!StringUtils.isNotEmpty(ClassInfoManager.getInstance().getClassList())) {
                ToastUtil.show(getResources().getString(R.string.confirm_none_class));
            } else {
                if (StringUtils.isEmpty(ClassInfoManager.getInstance().getActiveClassList())) {
                    ToastUtil.show(getResources().getString(R.string.confirm_homework_none_ungraduatedclass));
                } else {
                    ToastUtil.show(getResources().getString(R.string.confirm_no_class));
                }
            }
            return false;
        }

        return true;
    }

    @Override
    public String getContentHint() {
        return null;
    }

    @Override
    public int getMaxContentLength() {
        return 1000;
    }

    @Override
    public Boolean needHelpCheck() {
        return true;
    }

    @Override
    public String getHelpTipText() {
        return getResources().getString(R.string.need_help_toggle_homework);
    }

    @Override
    public boolean isReady() {
        // Uses the same text-or-photo rule as checkCanSubmit, without the class check.
        return !TextUtils.isEmpty(getLinkText().getText()) ||
                getPicPaths().size() != 0;
    }

    @Override
    public List<String> getPicPaths() {
        // Returns a new list, so changes made by the caller do not reach photoPaths.
        return new ArrayList<>(photoPaths);
    }

    @Override
    public LinkText getLinkText() {

        return new LinkText(mContent.getText().toString());
    }

    @Override
    public void markPosting() {
        showProgressDialog(R.string.homework_publish);
    }

    @Override
    public void onPostDone() {
        dismissProgressDialog();
        Intent intent = new Intent(this, HomeworkActivity.class);
        // Marks the launch of the homework list as following a publish.
        intent.putExtra("publishhomework", true);// 布置作业标识
        startActivity(intent);
        finish();
    }

    @Override
    public void showError(String errMsg) {
        ToastUtil.show(errMsg);
        dismissProgressDialog();
    }

    @Override
    public List<Long> getTargetIds() {
        return selectedClassIds;
    }

    @Override
    public int getMaxPhotoCount() {
        return 3;
    }

    @Override
    public boolean isPrivate() {
        // The homework is private exactly when the inherited check toggle is on.
        return needCheckEnabled;
    }

    public static String buildDefaultTitle() {
        StringBuilder builder = new StringBuilder();
        // A new formatter is made on each call, with the China locale and no zero padding on month
        // or day.
        SimpleDateFormat format = new SimpleDateFormat("M月d日", Locale.CHINA);
        builder.append(format.format(new Date(System.currentTimeMillis())));
        builder.append("（").append(DateUtils.getWeekDay()).append("）");
        builder.append("作业：");
        return builder.toString();
    }
}
