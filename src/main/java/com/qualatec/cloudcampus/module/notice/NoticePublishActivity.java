/*
 * Screen for composing and publishing a notice, built on the shared publish screen and acting as
 * the notice target that FeedPublisher reads from. Publishing starts at the title-bar right
 * button. When the network is up and checkBeforeSend passes, the base handling runs and a
 * FeedPublisher is started with this activity. The publisher reads text, pictures, targets and
 * timing through the NoticeTarget getters, and reports back through markPosting, onPostDone or
 * showError. After success, a conversation event chosen by role is posted, and the screen either
 * opens the notice list or sets a result before finishing. onResume shows a one-time tip that
 * highlights the timer area.
 */
package com.qualatec.cloudcampus.module.notice;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.qualatec.cloudcampus.R;
import com.qualatec.common.util.NetworkUtil;
import com.qualatec.common.util.StringUtils;
import com.qualatec.base.helper.CacheHelper;
import com.qualatec.common.util.ToastUtil;
import com.qualatec.cloudcampus.account.AccountManager;
import com.qualatec.cloudcampus.account.config.type.ClassInfoManager;
import com.qualatec.cloudcampus.event.ConversationEvent;
import com.qualatec.cloudcampus.player.FeedPublisher;
import com.qualatec.cloudcampus.ui.ActivityNavigator;
import com.qualatec.cloudcampus.ui.common.PublishActivity;
import com.qualatec.cloudcampus.util.DensityUtil;
import com.qualatec.cloudcampus.util.OverlayPopup;
import com.qualatec.cloudcampus.util.ResourceUtils;
import com.qualatec.cloudcampus.view.popup.HoleTipView;
import com.qualatec.thrift.cloudcampus.LinkText;
import com.qualatec.thrift.cloudcampus.UserRole;

import logging.core.Logger;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class NoticePublishActivity extends PublishActivity implements FeedPublisher.NoticeTarget {

    private static final String TAG = NoticePublishActivity.class.getSimpleName();

    public static final int REQUEST_PUBLISH = 100;

    /**
     * Exposed to the base screen through getMaxContentLength.
     */
    private static final int MAX_CONTENT_LENGTH = 1000;

    /**
     * The value "shortCut" changes where the user lands after a successful post.
     */
    private String enterType;

    @Override
    public void onInitTitle() {
        super.onInitTitle();
        setTitleText("发通知");
        setBackBtn();
        setRightText("发布");
    }

    @Override
    public void onRightClick(View v) {
        // When offline, the click does nothing and shows no message.
        if (NetworkUtil.isNetworkAvailable()) {
            Logger.debug("send feed");
            if (checkBeforeSend()) {
                // The base handling runs first, and only then is the publisher started.
                super.onRightClick(v);
                new FeedPublisher().begin(NoticePublishActivity.this);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Waits 200 ms before reading the timer area's screen position.
        timerLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The cached flag is set before the tip is shown, so the tip appears only while
                // the flag is unset.
                if (!CacheHelper.getBoolean(NoticePublishActivity.this, "timer_notice_tip")) {
                    CacheHelper.put(NoticePublishActivity.this, "timer_notice_tip", Boolean.valueOf(true));
                    int[] loc = new int[2];
                    timerLayout.getLocationOnScreen(loc);
                    HoleTipView holeTip = new HoleTipView(NoticePublishActivity.this);
                    // The hole's top is the timer's screen y minus the status bar height, and its
                    // bottom adds the timer height. For example, y 500, status bar 60 and timer
                    // height 120 give a hole from 440 to 560.
                    holeTip.setHole(loc[1] - DensityUtil.getStatusBarHeight(), loc[1] + getResources().getDimensionPixelSize(R.dimen.timer_heigth) - DensityUtil.getStatusBarHeight());
                    OverlayPopup.showViewPopup(getRootView(), holeTip);
                }
            }
        }, 200);
    }

    @Override
    public void onInitData(Bundle savedInstanceState) {
        super.onInitData(savedInstanceState);
        enterType = getIntent().getStringExtra("enterType");
    }

    @Override
    public void onInitView() {
        super.onInitView();
        setContentHint(getResources().getString(R.string.notice_hint));
    }

    @Override
    protected boolean isTeacherMode() {
        return true;
    }

    @Override
    public String getContentHint() {
        return null;
    }

    @Override
    public int getMaxPhotoCount() {
        // At most 3 photos can be attached.
        return 3;
    }

    @Override
    public int getMaxContentLength() {
        return MAX_CONTENT_LENGTH;
    }

    @Override
    public Boolean needHelpCheck() {
        return true;
    }

    @Override
    public Boolean isTimerEnabled() {
        return true;
    }

    @Override
    public String getHelpText() {
        return ResourceUtils.getString(R.string.publish_text_note_notice);
    }

    @Override
    public boolean isAnonymous() {
        // Anonymity follows the inherited needCheckEnabled flag.
        return needCheckEnabled;
    }

    /**
     * Staff posts a "schoolNotice" event; any other role posts a "classNotice" event.
     */
    private void sendNoticeEvent() {
        UserRole role = AccountManager.getInstance().getRole();
        if (UserRole.Staff.equals(role)) {
            EventBus.getDefault().post(new ConversationEvent("schoolNotice"));
        } else {
            EventBus.getDefault().post(new ConversationEvent("classNotice"));
        }
    }

    @Override
    public void markPosting() {
        showProgressDialog(R.string.notice_publish);
    }

    /**
     * 发送通知成功
     */
    @Override
    public void onPostDone() {
        dismissProgressDialog();
        sendNoticeEvent();
        // An entry from a shortcut opens the notice list instead of setting a result; the screen
        // finishes in both cases.
        if ("shortCut".equals(enterType)) {
            ActivityNavigator.openNotice(this);
        } else {
            setResult(REQUEST_PUBLISH);
        }
        finish();
    }

    @Override
    public void showError(String message) {
        dismissProgressDialog();
        // A fixed failure dialog is shown, and the message argument is not displayed.
        showIconDialogAutoDismiss(R.string.notice_send_fail, R.drawable.dialog_fail);
    }

    @Override
    public List<String> getPicPaths() {
        // The publisher receives its own copy of the photo path list.
        return new ArrayList<>(photoPaths);
    }

    @Override
    public LinkText getLinkText() {
        return new LinkText(getContentText());
    }

    @Override
    public boolean isReady() {
        // Ready when there is non-empty text or at least one picture, the same content rule as in
        // checkBeforeSend.
        return !TextUtils.isEmpty(getLinkText().getText()) || getPicPaths().size() != 0;
    }

    @Override
    public List<Long> getTargetIds() {
        // The selected class ids from the base screen are the notice targets.
        return selectedClassIds;
    }

    @Override
    public List<Long> getGroupIds() {
        // The selected teacher ids are passed as group ids.
        return selectedTeacherIds;
    }

    @Override
    public long getFakeId() {
        // The scheduled timer value doubles as the fake id.
        return getTimerMillis();
    }

    @Override
    public int getNoticeType() {
        // selectAllCount is used as the notice type; for staff, a negative value means no teacher
        // was chosen.
        return selectAllCount;
    }

    /**
     * 发布前的校验
     *
     * @return 校验是否通过
     */
    private boolean checkBeforeSend() {
        // Returns false at the first failed check, showing a toast for each failure.
        boolean canSend = false;
        if (needTimerEnabled) {
            // A timer value of 0 means no send time has been set.
            if (getTimerMillis() == 0) {
                ToastUtil.showWithType("请设置发送时间", 2);
                return canSend;
            }

            // The current time is divided by 1000, so the timer is compared in seconds. For
            // example, a timer of 1000 against a current time of 1200 seconds is reported as
            // expired.
            if (getTimerMillis() < System.currentTimeMillis() / 1000) {
                ToastUtil.show("定时发送时间已过期");
                return canSend;
            }
        }

        UserRole role = AccountManager.getInstance().getRole();
        if (UserRole.Staff.equals(role) && getNoticeType() < 0) {
            ToastUtil.show(getResources().getString(R.string.confirm_no_teacher));
        } else if (UserRole.Teacher.equals(role) && StringUtils.isEmpty(getTargetIds())) {
            // A teacher with no target class gets one of three messages: there are classes but
            // none is active, there are active classes but none is selected, or there are no
            // classes at all.
            if (StringUtils.isNotEmpty(ClassInfoManager.getInstance().getClassList())) {
                if (StringUtils.isEmpty(ClassInfoManager.getInstance().getActiveClassList())) {
                    ToastUtil.show(getResources().getString(R.string.confirm_notice_none_ungraduatedclass));
                } else {
                    ToastUtil.show(getResources().getString(R.string.confirm_no_class));
                }
            } else {
                ToastUtil.show(getResources().getString(R.string.confirm_none_class));
            }
        } else if (TextUtils.isEmpty(getLinkText().getText()) && getPicPaths().size() == 0) {
            ToastUtil.show(getResources().getString(R.string.confirm_no_content));
        } else {
            canSend = true;
        }
        return canSend;
    }

}
