/*
 * Resets a forgotten password through TWLoginManager in two steps: request an SMS code for the
 * entered phone number, then submit phone, code and new password. Requesting a code starts a
 * countdown on the code button. CountdownHandler drives it by posting MSG_TICK each second against
 * the static countdownSeconds and ends it with MSG_ENABLE_BUTTON. Watchers on the three fields
 * enable Next only while all reach minimum lengths, and resetPassword checks the password format
 * before calling the server. A successful reset, or the title-bar back button, opens the login
 * screen and closes this one.
 */
package com.qualatec.cloudcampus.ui.me;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.Bind;
import butterknife.OnClick;

import com.qualatec.common.util.StringUtils;
import com.qualatec.appframework.util.DebugConfig;
import com.qualatec.common.util.ToastUtil;
import com.qualatec.cloudcampus.R;
import com.qualatec.cloudcampus.ui.ActivityNavigator;
import com.qualatec.cloudcampus.ui.base.TitleBarActivity;
import com.qualatec.cloudcampus.util.RegexUtils;
import com.qualatec.thrift.common.ResultCode;
import com.qualatec.twlogin.TWLoginManager;
import com.qualatec.twlogin.listener.CommonListener;

import logging.core.Logger;

import java.lang.ref.WeakReference;

public class ForgetPasswordActivity extends TitleBarActivity {

    private static final int MSG_ENABLE_BUTTON = 0;
    private static final int MSG_TICK = 1;
    private static final int COUNTDOWN_SECONDS = 60;
    /**
     * This field is static, so the remaining seconds are shared by all instances and outlive the
     * activity. It is reset to 60 when MSG_ENABLE_BUTTON is handled or the activity is destroyed.
     */
    private static int countdownSeconds = COUNTDOWN_SECONDS;

    private static final String TAG = ForgetPasswordActivity.class.getSimpleName();

    @Bind(R.id.btn_auth_next)
    Button mBtnNext;

    @Bind(R.id.btn_auth_getauth)
    Button mBtnAuth;

    @Bind(R.id.edit_auth_phoneNumber)
    EditText phoneNumber;

    @Bind(R.id.edit_pwd)
    EditText mPwdView;

    @Bind(R.id.edit_authnumber)
    EditText mValidateNumber;

    @Bind(R.id.ImgView_seePassword)
    ImageView mSeePwdView;

    private final CountdownHandler handler = new CountdownHandler(this);
    private static class CountdownHandler extends Handler {
        /**
         * Holds the activity only weakly, so queued delayed messages do not keep a closed screen
         * alive; messages arriving after it is collected do nothing.
         */
        private WeakReference<ForgetPasswordActivity> activityRef;

        public CountdownHandler(ForgetPasswordActivity activity) {
            activityRef = new WeakReference<ForgetPasswordActivity>(activity);
        }


        @Override
        public void handleMessage(Message msg) {
            ForgetPasswordActivity activity = activityRef.get();
            if (activity != null) {

                switch (msg.what) {
                    case MSG_TICK:
                        activity.mBtnAuth.setText("重新获取" + countdownSeconds);
                        // Keeps the button disabled for the whole countdown.
                        activity.mBtnAuth.setEnabled(false);
                        // Post-decrement: the label shows the value before it drops. Starting at
                        // 60, the button reads 60, 59 … 1. At 1 the test 1 > 1 fails and the field
                        // becomes 0. One second later MSG_ENABLE_BUTTON re-enables the button and
                        // restores 60.
                        if (countdownSeconds-- > 1) {
                            this.sendEmptyMessageDelayed(MSG_TICK, 1000);
                        } else {
                            this.sendEmptyMessageDelayed(MSG_ENABLE_BUTTON, 1000);
                        }
                        break;

                    case MSG_ENABLE_BUTTON:
                        activity.mBtnAuth.setEnabled(true);
                        activity.mBtnAuth.setText("获取验证码");
                        countdownSeconds = COUNTDOWN_SECONDS;
                        break;
                }
            }
        }
    }

    public void onInitTitle() {
        setTitleID(R.string.find_password);
        setBackBtn();
    }

    /**
     * Starts true, so the first tap on the eye icon switches the field to masked input.
     */
    private boolean passwordVisible = true;

    @Override
    public void onInitView() {
        super.onInitView();
        phoneNumber.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateNextButton();
            }

            public void afterTextChanged(Editable s) {
            }
        });

        mValidateNumber.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateNextButton();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        mPwdView.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateNextButton();
            }

            public void afterTextChanged(Editable s) {
            }
        });
    }

    @OnClick(R.id.ImgView_seePassword)
    public void showPassword(View view) {

        passwordVisible = !passwordVisible;
        if (passwordVisible) {
            mPwdView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            mSeePwdView.setImageResource(R.drawable.login_eye_press);
        } else {
            mPwdView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            mSeePwdView.setImageResource(R.drawable.login_eye_nor);
        }
        // Puts the cursor back at the end of the text after the input type change.
        mPwdView.setSelection(mPwdView.getText().length());
    }

    private void updateNextButton() {

        // Enabled only when the trimmed code has at least 3 characters, the phone at least 11 and
        // the password at least 6; e.g. code "12" keeps it disabled. The password format is
        // checked later, in resetPassword.
        if (mValidateNumber.getText().toString().trim().length() > 2 && phoneNumber.getText().toString().trim().length() >= 11 && mPwdView.getText().toString().trim().length() >= 6) {
            mBtnNext.setEnabled(true);
        } else {
            mBtnNext.setEnabled(false);
        }

    }

    @OnClick(R.id.btn_auth_getauth)
    public void getAuthCode(View view) {
        Logger.debug("phoneNumber:" + phoneNumber.getText().toString());
        // An invalid number stops here, before any request is made or countdown started.
        if (!RegexUtils.isPhoneNumber(phoneNumber.getText().toString())) {
            ToastUtil.show(getResources().getString(R.string.invalidate_phone));
            return;
        }

        TWLoginManager.getSMSValidateCode(new CommonListener() {
            @Override
            public void onSuccess() {
                ToastUtil.show("请等待短信...");
            }

            @Override
            public void onFailure(int retCode, String msg) {
                if (ResultCode.RetCode_User_NotExist.getValue() == retCode) {
                    ToastUtil.show("手机号未绑定任何帐号，请联系客服");
                } else {
                    if (DebugConfig.isDebug()) {
                        ToastUtil.show("retCode:" + retCode);
                    } else {
                        if (StringUtils.isNotEmpty(msg)) {
                            ToastUtil.show(msg);
                        }
                    }
                }
                // On failure, pending ticks are dropped and the button comes back half a second
                // later; handling that MSG_ENABLE_BUTTON restores the count to 60.
                handler.removeMessages(MSG_TICK);
                handler.sendEmptyMessageDelayed(MSG_ENABLE_BUTTON, 500);
            }
        }, phoneNumber.getText().toString());
        // The countdown starts as soon as the request is issued, without waiting for onSuccess; a
        // failure cancels it through the handler above.
        handler.sendEmptyMessage(MSG_TICK);
    }

    @OnClick(R.id.btn_auth_next)
    public void next(View view) {
        resetPassword();
    }

    @Override
    public void onLeftClick(View v) {
        super.onLeftClick(v);
        // The title-bar back button leads to the login screen rather than only closing this one.
        ActivityNavigator.openLogin(this);
        finish();
    }

    @Override
    public void onInitData(Bundle savedInstanceState) {
        super.onInitData(savedInstanceState);
        phoneNumber.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
            }
        });
    }

    private void updateAuthButton() {
        if (phoneNumber != null && mBtnAuth != null) {
            if (RegexUtils.isPhoneNumber(phoneNumber.getText().toString())) {
                mBtnAuth.setEnabled(true);
            } else {
                mBtnAuth.setEnabled(false);
            }
        }
    }

    public int getContentView() {
        return R.layout.activity_findpassword;
    }

    private void resetPassword() {
        String newPassword = mPwdView.getText().toString().trim();
        // Accepts 6 to 16 trimmed characters that RegexUtils.isAlphanumeric allows. A 5- or
        // 17-character password only gets the length toast; a 10-character one rejected by
        // isAlphanumeric gets the format toast, and no request is sent.
        if(6 <= newPassword.length() && newPassword.length() <= 16) {
            if (!RegexUtils.isAlphanumeric(newPassword)) {
                ToastUtil.showLong(R.string.format_dialog_txt);
                return;
            }

            // Phone, new password and code are sent trimmed; on failure only the server message is
            // shown and the screen stays open.
            TWLoginManager.resetPwd(new CommonListener() {
                @Override
                public void onSuccess() {
                    returnToLogin();
                    ToastUtil.show("找回密码成功");
                }


                @Override
                public void onFailure(int retCode, String msg) {
                    ToastUtil.show(msg);
                }
            }, phoneNumber.getText().toString().trim(), newPassword, mValidateNumber.getText().toString().trim());
        } else {
            ToastUtil.show("请输入6~16位的字母或数字的密码");
        }
    }

    private void returnToLogin() {
        ActivityNavigator.openLogin(ForgetPasswordActivity.this);
        finish();
    }


    @Override
    protected void onDestroy() {
        // Removing every queued message stops ticks from reaching a destroyed screen.
        handler.removeCallbacksAndMessages(null);
        countdownSeconds = COUNTDOWN_SECONDS;
        super.onDestroy();
    }
}
