/*
 * Binds a phone number to the signed-in account in two steps: requesting an SMS code, which stores
 * the returned actionId and starts a button countdown, then submitting number, code and actionId
 * through modifyUserInfo. Both inputs re-check each other on every keystroke, so the bind button
 * is enabled only for a valid number plus a code of at least three characters. After a successful
 * bind, or when the title's right button is tapped, the screen moves on to the activity class
 * passed in the intent. The countdown runs on delayed Handler messages against a static counter.
 */
package com.qualatec.cloudcampus.ui.me;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.qualatec.base.tool.QuietMode;
import com.qualatec.common.util.ToastUtil;
import com.qualatec.common.util.StringUtils;
import com.qualatec.cloudcampus.R;
import com.qualatec.cloudcampus.account.AccountManager;
import com.qualatec.cloudcampus.module.report.StatEvent;
import com.qualatec.cloudcampus.net.NetworkManager;
import com.qualatec.cloudcampus.ui.MainActivity;
import com.qualatec.cloudcampus.ui.base.BaseActivity;
import com.qualatec.cloudcampus.ui.base.TitleBarActivity;
import com.qualatec.cloudcampus.util.PhoneNumberUtil;
import com.qualatec.thrift.cloudcampus.ModifyUserInfoRsp;
import com.qualatec.thrift.cloudcampus.SendShortMsgToNewNumberRsp;
import com.qualatec.thrift.cloudcampus.UserMetaData;

import java.lang.ref.WeakReference;

import logging.core.Logger;

public class BindingPhoneNumberActivity extends TitleBarActivity {
    private final String TAG = BindingPhoneNumberActivity.class.getSimpleName();

    @Bind(R.id.edit_bind_phoneNumber)
    EditText mPhoneNumberView;

    @Bind(R.id.edit_bind_number)
    EditText mValidCodeView;

    @Bind(R.id.btn_bind_next)
    Button mBindBtn;

    @Bind(R.id.btn_bind_getauth)
    Button mValidCodeBtn;

    @Bind(R.id.bind_phone_number_introduce_view)
    TextView mIntroduceView;

    private String phoneNumber;
    /**
     * Number in the field when binding succeeded; it is stored into AccountManager.
     */
    private String boundPhoneNumber;
    /**
     * Set by a successful code request and sent with the bind; stays 0 if no code request has
     * succeeded.
     */
    private long actionId;
    /**
     * Null means goToTargetActivity only finishes this screen.
     */
    private Class<BaseActivity> targetActivityClass;    // The ui that need to be show
    /**
     * Forwarded only when the target is UploadAvatarActivity.
     */
    private String password;  // password to set

    private final CountdownHandler handler = new CountdownHandler(this);

    private static final int COUNTDOWN_SECONDS = 60;
    private static final int MSG_COUNTDOWN = 1;
    private static final int MSG_RESET = 0;
    /**
     * Static, so it is shared by every instance and outlives the activity. MSG_RESET and onDestroy
     * restore it to 60.
     */
    private static int countdown = COUNTDOWN_SECONDS;

    private static class CountdownHandler extends Handler {

        /**
         * Held weakly so messages delayed for up to a minute do not keep a destroyed activity in
         * memory; handleMessage drops them once it is gone.
         */
        private WeakReference<BindingPhoneNumberActivity> activityRef;

        public CountdownHandler(BindingPhoneNumberActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            BindingPhoneNumberActivity bpn = activityRef.get();
            if (bpn == null)
                return;
            switch (msg.what) {
                case MSG_RESET:
                    bpn.mValidCodeBtn.setEnabled(true);
                    bpn.mValidCodeBtn.setText("获取验证码");
                    // Restoring 60 here lets the next code request count down from the start.
                    countdown = COUNTDOWN_SECONDS;
                    break;
                case MSG_COUNTDOWN:
                    // The button shows the value before the decrement, and countdown-- > 1 tests
                    // the old value. Starting at 60 it shows 60, 59 down to 1 a second apart; at 1
                    // the test fails, countdown becomes 0 and MSG_RESET follows one second later,
                    // re-enabling the button.
                    bpn.mValidCodeBtn.setText("重新获取" + countdown);
                    bpn.mValidCodeBtn.setEnabled(false);
                    if (countdown-- > 1) {
                        sendEmptyMessageDelayed(MSG_COUNTDOWN, 1000);
                    } else {
                        sendEmptyMessageDelayed(MSG_RESET, 1000);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onInitTitle() {
        boolean hasback = getIntent().getBooleanExtra("hasBackBtn",
                false);
        boolean hasright = getIntent().getBooleanExtra("hasRightBtn",
                false);
        targetActivityClass = (Class) getIntent()
                .getSerializableExtra("toActivityClazz");
        password = getIntent().getStringExtra("password");

        if (hasback) {
            setBackBtn();
        }

        if (hasright) {
            setRightText(R.string.activity_bind_title_right_btn);
        }
        setTitleID(R.string.activity_bind_title_text);
        // Must come after targetActivityClass is read, since canSwipeBack depends on it.
        setSwipeBackEnable(canSwipeBack());
    }

    @Override
    public void onRightClick(View v) {
        // The right button skips binding and moves on directly.
        goToTargetActivity();
    }

    private void goToTargetActivity() {
        if (targetActivityClass != null) {
            Intent intent = new Intent(this, targetActivityClass);
            // For UploadAvatarActivity the password is forwarded and this screen stays open; every
            // other case, including a null target, finishes it.
            if (UploadAvatarActivity.class.equals(targetActivityClass)) {
                intent.putExtra("password", password);
                startActivity(intent);
                return;
            } else {
                startActivity(intent);
            }
        }
        finish();
    }

    @Override
    public int getContentView() {
        return R.layout.activity_binding_phone_number;
    }

    @Override
    public void onInitView() {
        StatEvent.USERPROFILE_BINDPHONE.reportEvent();

        mIntroduceView.setText(buildNoticeText());

        initTextWatchers();
    }

    private void initTextWatchers() {
        mPhoneNumberView.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                Logger.debug("checkPhoneNumber(s) : " + checkPhoneNumber(s));
                boolean flag = checkPhoneNumber(s);
                String validString = mValidCodeView.getText().toString();
                // Binding needs a valid number and a code longer than two characters; both
                // watchers apply this same rule from their side.
                mBindBtn.setEnabled(flag && validString.length() > 2);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        mValidCodeView.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                // An empty code disables binding without checking the number.
                if (StringUtils.isEmpty(s)) {
                    mBindBtn.setEnabled(false);
                } else {
                    String phoneNumberString = mPhoneNumberView.getText()
                            .toString();
                    boolean flag = s.length() > 2
                            && checkPhoneNumber(phoneNumberString);
                    mBindBtn.setEnabled(flag);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    private SpannableStringBuilder buildNoticeText() {
        String content = getResources().getString(
                R.string.activity_bind_phone_number_notice);
        // Text up to and including the first "?" gets the primary color and the rest the
        // auth_prompt color; with no "?" it stays uncolored. Example: for "A?B" the spans cover
        // 0–2 and 2–3.
        int point = content.indexOf("?");

        SpannableStringBuilder style = new SpannableStringBuilder(content);
        if (-1 != point) {
            style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.primary)), 0,
                    point + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            style.setSpan(new ForegroundColorSpan(getResources()
                            .getColor(R.color.auth_prompt)), point + 1,
                    content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return style;
    }

    private boolean checkPhoneNumber(CharSequence phoneNumer) {
        return PhoneNumberUtil.isPhoneNumber(phoneNumer.toString());
    }

    private void setValidCodeBtnEnabled(boolean flag) {
        mValidCodeBtn.setEnabled(flag);
    }

    @OnClick(R.id.btn_bind_getauth)
    public void requestValidCodeView(View view) {
        // An invalid number shows a toast and sends nothing.
        if (!PhoneNumberUtil.isPhoneNumber(mPhoneNumberView.getText().toString())) {
            ToastUtil.show(getResources().getString(
                    R.string.invalidate_phone));
        } else {
            NetworkManager.getInstance().sendShortMsgToNewNumber(
                    new NetworkManager.Callback<SendShortMsgToNewNumberRsp>() {
                        @Override
                        public void onSuccess(SendShortMsgToNewNumberRsp rsp) {
                            // Saved for requestBindAction, which sends it along with the entered
                            // code.
                            actionId = rsp.getActionId();
                            ToastUtil.show("请等待短信...");
                        }

                        @Override
                        public void onError(String reason, int retCode) {
                            Logger.debug("retCode:" + retCode);
                            // Only return code 1017 shows the server's reason; others are just
                            // logged.
                            if (retCode == 1017) {
                                ToastUtil.show(reason);
                            }
                            // Stops the running countdown and resets the button half a second
                            // later so the user can ask again.
                            handler.removeMessages(MSG_COUNTDOWN);
                            handler.sendEmptyMessageDelayed(MSG_RESET, 500);
                        }
                    }, mPhoneNumberView.getText().toString());
                    // The countdown starts as soon as the request is issued, without waiting for
                    // either callback.
                    handler.sendEmptyMessage(MSG_COUNTDOWN);
        }
    }

    @OnClick(R.id.btn_bind_next)
    public void requestBindAction(View view) {
        StatEvent.USERPROFILE_BINDPHONE_SURE.reportEvent();
        NetworkManager.getInstance().modifyUserInfo(
                new NetworkManager.Callback<ModifyUserInfoRsp>() {
                    @Override
                    public void onSuccess(ModifyUserInfoRsp rsp) {
                        // The number is read from the field when the success arrives, not when the
                        // request was made.
                        boundPhoneNumber = mPhoneNumberView.getText().toString();
                        // Navigation and storing the number happen only when AccountManager has a
                        // non-empty account; setPhoneNumber still runs after goToTargetActivity,
                        // since finish does not end this method.
                        if (StringUtils.isNotEmpty(AccountManager.getInstance().getAccount())) {
                            ToastUtil.show("绑定成功");
                            goToTargetActivity();
                            AccountManager.getInstance().setPhoneNumber(boundPhoneNumber);
                        }
                    }

                    @Override
                    public void onError(String reason, int retCode) {
                        // In quiet mode errors are only logged instead of shown.
                        if (QuietMode.isEnabled()) {
                            Logger.debug(reason + ":" + retCode);
                        } else {
                            ToastUtil.show(reason);
                        }
                    }
                }, UserMetaData.Tel.getValue(), actionId,
                mValidCodeView.getText().toString(), "", null,
                mPhoneNumberView.getText().toString(), "", "",  true, "");
    }

    @Override
    public boolean canSwipeBack() {
        // Swipe-back is off when the target is MainActivity and on otherwise, including a null
        // target.
        return !MainActivity.class.equals(targetActivityClass);
    }

    @Override
    protected void onDestroy() {
        // Dropping pending messages keeps the handler from touching this screen after destruction,
        // and resetting the static counter keeps a new instance from resuming mid-countdown.
        handler.removeCallbacksAndMessages(null);
        countdown = COUNTDOWN_SECONDS;
        super.onDestroy();
    }

}
