/*
 * Registers a user by phone: the user requests an SMS code, fills in the code, password and
 * nickname, and submits through TWLoginManager.registerByPhone; on success the splash screen
 * starts in a new, cleared task. The get-code button runs a countdown driven by RegisterHandler:
 * each MSG_TICK shows the static remainingSeconds, disables the button and schedules the next
 * tick, and MSG_RESET restores the button and the counter. The next button is enabled by an Rx
 * rule combining the password, code and phone fields. onDestroy drops pending messages and resets
 * the counter so the next instance starts at 60.
 */
package com.qualatec.cloudcampus.ui.me;

import logging.core.Logger;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.Bind;
import butterknife.OnClick;

import com.jakewharton.rxbinding.widget.RxTextView;
import com.qualatec.common.util.DialogUtil;
import com.qualatec.common.util.StringUtils;
import com.qualatec.appframework.util.DebugConfig;
import com.qualatec.common.util.ToastUtil;
import com.qualatec.cloudcampus.R;
import com.qualatec.cloudcampus.module.splash.SplashScreenActivity;
import com.qualatec.cloudcampus.ui.base.TitleBarActivity;
import com.qualatec.cloudcampus.util.RegexUtils;
import com.qualatec.cloudcampus.util.ResourceUtils;
import com.qualatec.thrift.common.ResultCode;
import com.qualatec.twlogin.TWLoginManager;
import com.qualatec.twlogin.listener.CommonListener;
import com.qualatec.twlogin.listener.RegisterListener;

import java.lang.ref.WeakReference;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func3;

public class RegisterActivty extends TitleBarActivity {

    @Bind(R.id.edit_register_phoneNumber)
    EditText mPhoneNumber;//手机号码
    @Bind(R.id.edit_register_authnumber)
    EditText mValidateNumber;//验证码
    @Bind(R.id.edit_register_password)
    EditText mPassword;//密码
    @Bind(R.id.edit_register_nickname)
    EditText mNickName;//昵称
    @Bind(R.id.btn_register_getauth)
    Button mBtnAuth;//验证码的按钮
    @Bind(R.id.btn_register_next)
    Button mBtnNext;//下一步按钮
    /**
     * Starts false, so the password is first shown masked; showPassword flips it.
     */
    private boolean passwordVisible;
    @Bind(R.id.ImgView_register_seePassword)
    ImageView mImageView;
    private long lastTickTime;
    /**
     * Static and shared by all instances. It is restored to 60 when MSG_RESET is handled or the screen is destroyed.
     */
    private static int remainingSeconds = 60;
    private static final int COUNTDOWN_SECONDS = 60;

    /**
     * Message codes handled by RegisterHandler: MSG_TICK advances the countdown and MSG_RESET
     * restores the get-code button.
     */
    private static final int MSG_TICK = 1;
    private static final int MSG_RESET = 0;
    /**
     * The handler keeps only a weak reference to this activity, so queued messages do not keep it
     * alive.
     */
    private final RegisterHandler handler = new RegisterHandler(this);

    @Override
    public void onInitTitle() {
        setBackBtn();
        setTitleID(R.string.register);
    }

    @Override
    public void onInitView() {
        super.onInitView();
        // skip(1) on each field means the rule first runs after all three fields have been edited.
        // It needs all three non-empty, a code of at least 3 characters and a password of at least
        // 6. Example: code "123", password "abcdef" enables next; code "12" disables it.
        Observable.combineLatest(RxTextView.textChanges(mPassword).skip(1), RxTextView.textChanges(mValidateNumber).skip(1), RxTextView.textChanges(mPhoneNumber).skip(1),
                new Func3<CharSequence, CharSequence, CharSequence, Boolean>() {
                    @Override
                    public Boolean call(CharSequence passwd, CharSequence authnumber, CharSequence phone) {
                        Boolean judged = false;
                        if (StringUtils.isNotEmpty(phone) && StringUtils.isNotEmpty(authnumber) && StringUtils.isNotEmpty(passwd)) {
                            int passwdLength = mPassword.getText().length();
                            judged = (mValidateNumber.getText().length() > 2 && passwdLength > 5) ? true : false;
                        }
                        return judged;
                    }
                }).subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean enable) {
                mBtnNext.setEnabled(enable);
            }
        });
        RxTextView.textChanges(mPhoneNumber).subscribe(new Action1<CharSequence>() {
            @Override
            public void call(CharSequence charSequence) {
                // phone number changes are not acted on
            }
        });
    }

    @Override
    public int getContentView() {
        return R.layout.activity_register;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Removes every queued tick or reset so none runs after destroy, then resets the shared
        // counter.
        handler.removeCallbacksAndMessages(null);
        remainingSeconds = COUNTDOWN_SECONDS;
        super.onDestroy();
    }

    /**
     * 点击完毕注册进行验证
     */
    @OnClick(R.id.btn_register_next)
    public void next(View v) {
        doRegister();
    }

    @OnClick(R.id.ImgView_register_seePassword)
    public void showPassword(View v) {

        passwordVisible = !passwordVisible;
        if (passwordVisible) {
            // The visible-password variation shows the text; the drawable shows the current state.
            mPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            mImageView.setImageResource(R.drawable.login_eye_press);
        } else {
            mPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            mImageView.setImageResource(R.drawable.login_eye_nor);
        }
        // Puts the cursor back at the end of the text after the input type change.
        mPassword.setSelection(mPassword.getText().length());
    }

    @OnClick(R.id.btn_register_getauth)
    public void getAuthCode(View v) {
        Logger.debug("phoneNumber:" + mPhoneNumber.getText().toString());
        // Only a number passing RegexUtils.isPhoneNumber requests a code; otherwise a toast is
        // shown and no countdown starts.
        if (RegexUtils.isPhoneNumber(mPhoneNumber.getText().toString())) {
            TWLoginManager.getSMSValidateCode(new CommonListener() {
                @Override
                public void onSuccess() {
                    ToastUtil.show("请等待短信...");
                }

                @Override
                public void onFailure(int retCode, String msg) {
                    // A user-not-found code gets a fixed message; other failures show the numeric
                    // code in debug builds or the server message, if non-empty, otherwise.
                    if (ResultCode.RetCode_User_NotExist.getValue() == retCode) {
                        ToastUtil.show("手机号未绑定任何帐号，请联系客服");
                    } else {
                        if (DebugConfig.isDebug()) {
                            ToastUtil.show("retCode:" + retCode);
                        } else if (StringUtils.isNotEmpty(msg)) {
                            ToastUtil.show(msg);
                        }
                    }
                    // Stops the countdown and restores the button half a second later through
                    // MSG_RESET.
                    handler.removeMessages(MSG_TICK);
                    handler.sendEmptyMessageDelayed(MSG_RESET, 500);
                }
            }, mPhoneNumber.getText().toString());
            // The countdown starts as soon as the request is sent, not on success; a later failure
            // cancels it.
            handler.sendEmptyMessage(MSG_TICK);//发送验证码点击后触发计数
        } else {
            ToastUtil.show(getResources().getString(R.string.invalidate_phone));
        }
    }

    private void openRealNameSetting() {
        Intent intent = new Intent(this, SettingRealNameActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * 注册完成，打开闪屏页
     */
    private void openSplashScreen() {
        Intent intent = new Intent(this, SplashScreenActivity.class);
        // The new and clear-task flags empty the existing task, so back from the splash screen
        // cannot return here.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    /**
     * 进行注册
     */
    private void doRegister() {
        final String phoneNumber = mPhoneNumber.getText().toString().trim();
        final String authNumber = mValidateNumber.getText().toString().trim();
        final String password = mPassword.getText().toString().trim();
        final String nickName = mNickName.getText().toString().trim();
        // Values are trimmed first, so a field holding only spaces counts as empty.
        if (StringUtils.isEmpty(phoneNumber) || StringUtils.isEmpty(authNumber) || StringUtils.isEmpty(password) || StringUtils.isEmpty(nickName)) {
            ToastUtil.show("信息尚未填写完全");
            return;
        }
        // Accepts 6 to 16 characters inclusive: "abc12" (5) and a 17-character password are both
        // refused.
        if (6 > password.length() || password.length() > 16) {
            ToastUtil.show("请输入6~16位的字母或数字的密码");
            return;
        }
        // Only passwords passing RegexUtils.isAlphanumeric are sent; others get a format message
        // and no request is made.
        if (RegexUtils.isAlphanumeric(password)) {
            TWLoginManager.registerByPhone(new RegisterListener() {
                @Override
                public void onSuccess(long userId) {
                    dismissProgressDialog();
                    openSplashScreen();
                    finish();
                }

                @Override
                public void onFailure(int retCode, String msg) {
                    dismissProgressDialog();
                    // Clearing the code and password fires text changes, so the Rx rule disables
                    // the next button until they are re-entered.
                    mValidateNumber.setText("");
                    mPassword.setText("");
                    // An empty server message is replaced by the generic permission error so the
                    // dialog never shows blank text.
                    if (msg.equals("")) {
                        msg = ResourceUtils.getString(R.string.error_account_permission);
                    }
                    DialogUtil.showDialog(RegisterActivty.this, null, msg);
                }
            }, phoneNumber, password, nickName, authNumber);
            // The progress dialog is shown after the request is issued; both callbacks dismiss it.
            showProgressDialog(R.string.register_dialog_txt);
        } else {
            ToastUtil.showLong(R.string.format_dialog_txt);
        }
    }

    private void updateAuthButton() {
        if (mPhoneNumber == null || mBtnAuth == null) {
            return;
        }
        if (RegexUtils.isPhoneNumber(mPhoneNumber.getText().toString())) {
            mBtnAuth.setEnabled(true);
        } else {
            mBtnAuth.setEnabled(false);
        }
    }

    /**
     * 因为Activity属于重量级对象，发送的消息在被处理前，可能导致Activity已经被回收，所以这里采用弱引用来引用Activity
     * 这个是经典的防止内存泄露的方法。
     */
    private static class RegisterHandler extends Handler {

        private WeakReference<RegisterActivty> activityRef;

        /**
         * Only a weak reference is kept; the activity may be collected while messages are still
         * queued.
         */
        public RegisterHandler(RegisterActivty activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            RegisterActivty activity = activityRef.get();
            // Once the activity is gone, the message is dropped and no further tick is scheduled.
            if (activity == null) {
                return;
            }
            switch (msg.what) {
                case MSG_RESET:
                    // Re-enables the button, restores its label and resets the shared counter to
                    // 60 for the next request.
                    activity.mBtnAuth.setEnabled(true);
                    activity.mBtnAuth.setText("获取验证码");
                    remainingSeconds = COUNTDOWN_SECONDS;
                    break;
                case MSG_TICK:
                    activity.mBtnAuth.setText("重新获取" + remainingSeconds);
                    activity.mBtnAuth.setEnabled(false);
                    // Post-decrement: the label shows the value before it drops. From 60, labels
                    // run 60 down to 1 over 60 ticks; at 1 the test 1 > 1 fails, the counter
                    // becomes 0 and MSG_RESET follows one second later.
                    if (remainingSeconds-- > 1) {
                        // tick every sec.
                        this.sendEmptyMessageDelayed(MSG_TICK, 1000);
                    } else {
                        // reset one second after the last tick.
                        this.sendEmptyMessageDelayed(MSG_RESET, 1000);
                    }
                    break;
            }
        }
    }
}
