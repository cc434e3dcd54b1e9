/*
 * Lets the user bind a new phone number. getAuthCode checks the typed number, asks the server to
 * text a code to it, and starts a once-per-second countdown on the code button. The returned
 * actionId is kept. onRightClick later sends it to modifyUserInfo for the Tel profile item,
 * together with the typed code, the uppercased password hash and the trimmed number. The title
 * bar's confirm text only becomes tappable once the code field holds five or more characters. The
 * countdown uses a static counter driven by CountdownHandler, and onDestroy clears the handler's
 * pending messages and resets the counter.
 */
package com.qualatec.cloudcampus.ui.me;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.Bind;
import butterknife.OnClick;

import com.qualatec.cloudcampus.R;
import com.qualatec.cloudcampus.account.AccountManager;
import com.qualatec.cloudcampus.event.AccountEvent;
import com.qualatec.cloudcampus.net.NetworkManager;
import com.qualatec.cloudcampus.ui.ActivityNavigator;
import com.qualatec.cloudcampus.ui.base.TitleBarActivity;
import com.qualatec.cloudcampus.util.RegexUtils;
import com.qualatec.base.util.PasswordHasher;
import com.qualatec.common.util.ToastUtil;
import com.qualatec.thrift.cloudcampus.ModifyUserInfoRsp;
import com.qualatec.thrift.cloudcampus.ProfileItem;
import com.qualatec.thrift.cloudcampus.SendShortMsgToNewNumberRsp;

import org.greenrobot.eventbus.EventBus;

import logging.core.Logger;

import java.lang.ref.WeakReference;
import java.util.Locale;

/**
 * 修改绑定手机号
 *
 */
public class ChangePhoneNumberActivity extends TitleBarActivity {

  /**
   * Static, so the remaining count is shared by every instance of this activity and outlives it;
   * MSG_RESET and onDestroy put it back to 60.
   */
  private static final String TAG = ChangePhoneNumberActivity.class.getSimpleName();
  @Bind(R.id.phone_number_edit_text)
  EditText mPhoneNumberEditView;
  @Bind(R.id.validate_code_edit_text)
  EditText mValidateNumberEditView;
  @Bind(R.id.login_pwd_edit_text)
  EditText mLoginPwdEditView;
  @Bind(R.id.btn_auth_getauth)
  Button mBtnValidateCodeBtnView;
  private String phoneNumber;
  /**
   * Stays 0 until a send-code request succeeds, and onRightClick submits whatever value it holds
   * at that moment.
   */
  private long actionId; //获取验证码时返回，修改手机号时一并提交

  private static final int MSG_RESET = 0;
  private static final int MSG_TICK = 1;
  private static final int COUNTDOWN_SECONDS = 60;
  private static int countdownSeconds = COUNTDOWN_SECONDS;
  /**
   * One handler per activity instance; it posts MSG_TICK and MSG_RESET to itself to run the
   * countdown.
   */
  private final CountdownHandler handler = new CountdownHandler(this);

  @Override public void onInitTitle() {
    setTitleID(R.string.change_phone_number);
    setBackBtn();
    setRightText(R.string.sure);
    setRightTextEnabled(false);
  }

  /**
   * Holds the activity through a WeakReference, so delayed messages still in the queue do not keep
   * a finished activity alive. A message that arrives after the activity is collected does
   * nothing.
   */
  private static class CountdownHandler extends Handler {
    WeakReference<ChangePhoneNumberActivity> activityRef;

    public CountdownHandler(ChangePhoneNumberActivity activity) {
      activityRef = new WeakReference<ChangePhoneNumberActivity>(activity);
    }

    @Override public void handleMessage(Message msg) {
      ChangePhoneNumberActivity activity = activityRef.get();
      if (activity == null) {
        return;
      }

      switch (msg.what) {
      case MSG_RESET:
        activity.mBtnValidateCodeBtnView.setEnabled(true);
        activity.mBtnValidateCodeBtnView.setText("获取验证码");
        // Restoring the shared counter here lets the next send start again from 60.
        countdownSeconds = COUNTDOWN_SECONDS;
        break;
      case MSG_TICK:
        activity.mBtnValidateCodeBtnView.setText(countdownSeconds + "秒后重发");
        activity.mBtnValidateCodeBtnView.setEnabled(false);
        // The label shows the value before the decrement. Starting at 60, the button reads 60 down
        // to 1. On the tick that shows 1, the test 1 > 1 fails, so MSG_RESET is queued one second
        // later instead of another tick.
        if (countdownSeconds-- > 1) {
          sendEmptyMessageDelayed(MSG_TICK, 1000);
        } else {
          sendEmptyMessageDelayed(MSG_RESET, 1000);
        }
        break;
      }
    }
  }

  @Override protected void onResume() {
    super.onResume();
  }

  @Override public void onInitView() {
    super.onInitView();
    mValidateNumberEditView.addTextChangedListener(new TextWatcher() {
      @Override public void afterTextChanged(Editable s) {

      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {

      }

      @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Reads the field itself rather than s. The threshold is five characters, so "1234" keeps
        // confirm disabled and "12345" enables it.
        setRightTextEnabled(mValidateNumberEditView.getText().length() >= 5);
      }
    });
  }

  /**
   * Switches both clickability and colour together: primary when enabled, clear_text_color when
   * disabled.
   */
  public void setRightTextEnabled(boolean enabled) {
    int color =
        enabled ? getResources().getColor(R.color.primary) :
            getResources().getColor(R.color.clear_text_color);
    clickableRightText(enabled);
    setRightTextColor(color);
  }

  @OnClick(R.id.btn_auth_getauth) public void getAuthCode(View view) {
    Logger.debug("phoneNumber:" + mPhoneNumberEditView.getText().toString());
    if (!RegexUtils.isPhoneNumber(mPhoneNumberEditView.getText().toString())) {
      ToastUtil.showToast(getResources().getString(R.string.invalidate_phone));
    } else {
      NetworkManager.getInstance()
          .sendShortMsgToNewNumber(new NetworkManager.ResponseCallback<SendShortMsgToNewNumberRsp>() {
            @Override public void onSuccess(SendShortMsgToNewNumberRsp rsp) {
              actionId = rsp.getActionId();
              ToastUtil.showToast("发送成功");
            }

            @Override public void onError(String msg, int retCode) {
              Logger.debug("retCode:" + retCode);
              // Only retCode 1017 shows the server message; any other error is just logged. In
              // every error case, pending ticks are dropped and a reset is queued after 500 ms,
              // which re-enables the button and restores the counter.
              if (retCode == 1017) {
                ToastUtil.showToast(msg);
              }
              handler.removeMessages(MSG_TICK);
              handler.sendEmptyMessageDelayed(MSG_RESET, 500);
            }
          }, mPhoneNumberEditView.getText().toString());
      // The countdown starts as soon as the request is sent, without waiting for the reply, so an
      // early error cuts it short through onError.
      handler.sendEmptyMessage(MSG_TICK);
    }
  }

  @Override public void onInitData(Bundle savedInstanceState) {
    super.onInitData(savedInstanceState);

    // The "userId" extra is used as the prefilled phone number and is cut to at most its first 11
    // characters.
    String mobPhone = getIntent().getStringExtra("userId");
    if (!TextUtils.isEmpty(mobPhone)) {
      String userNumber = mobPhone.substring(0, Math.min(mobPhone.length(), 11));
      mPhoneNumberEditView.setText(userNumber);
    }
    mPhoneNumberEditView.addTextChangedListener(new TextWatcher() {
      @Override public void afterTextChanged(Editable s) {

      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {

      }

      @Override public void onTextChanged(CharSequence s, int start, int before, int count) {

      }
    });
  }

  private void updateValidateButton() {
    // The null checks cover calls made before the views are bound. The button is enabled exactly
    // when RegexUtils accepts the current text.
    if (mPhoneNumberEditView != null && mBtnValidateCodeBtnView != null) {
      if (RegexUtils.isPhoneNumber(mPhoneNumberEditView.getText().toString())) {
        mBtnValidateCodeBtnView.setEnabled(true);
      } else {
        mBtnValidateCodeBtnView.setEnabled(false);
      }
    }
  }

  @Override public int getContentView() {
    return R.layout.activity_change_phone_number;
  }

  @Override public void onRightClick(View v) {
    // Kept in a field because the success callback reads it later. It is trimmed here, while
    // getAuthCode sends the untrimmed text.
    phoneNumber = mPhoneNumberEditView.getText().toString().trim();
    String identifyingCode = mValidateNumberEditView.getText().toString();
    // Locale.US keeps the uppercase conversion independent of the device language, for example
    // Turkish dotted and dotless i. The hash is computed even when the number check below fails.
    String pwdMD5 = PasswordHasher.hash(mLoginPwdEditView.getText().toString()).toUpperCase(Locale.US);
    if (!RegexUtils.isPhoneNumber(phoneNumber)) {
      ToastUtil.showToast("请输入正确的手机号码!");
    } else {
      showProgressDialog("请稍等");
      NetworkManager.getInstance()
          .modifyUserInfo(new NetworkManager.ResponseCallback<ModifyUserInfoRsp>() {
            @Override
            public void onSuccess(ModifyUserInfoRsp modifyUserInfoRsp) {
              dismissProgressDialog();
              String format = String.format(
                  getResources().getString(R.string.change_phone_number_success_notice),
                  phoneNumber);
              ToastUtil.showCustomToast(ChangePhoneNumberActivity.this, R.layout.toast_change_phone_number,
                  R.id.phone_number_success_notice_tv, format);
              // The local account is updated with the new number only after the server confirms
              // the change.
              AccountManager.getInstance().updateContactAccount(phoneNumber);
              finish();
            }

            @Override
            public void onError(String msg, int retCode) {
              dismissProgressDialog();
              ToastUtil.showToast(msg);
              Logger.debug("msg : " + msg + "retCode:: " + retCode);
            }
          }, ProfileItem.Tel.getValue(), actionId, identifyingCode, pwdMD5, null, phoneNumber, "",
              "", false, "");
    }
  }

  /**
   * 退出登录，重置状态，并重启登录界面
   */
  private void logoutAndRestart() {
    // Clears the session, tells subscribers through AccountEvent, opens the login screen, then
    // closes this one.
    AccountManager.getInstance().logout();
    EventBus.getDefault().post(new AccountEvent());
    ActivityNavigator.openLogin(ChangePhoneNumberActivity.this);
    finish();
  }

  @Override protected void onDestroy() {
    // Dropping every queued message stops ticks from touching views after destroy. Resetting the
    // static counter stops the next instance from resuming mid-count.
    handler.removeCallbacksAndMessages(null);
    countdownSeconds = COUNTDOWN_SECONDS;
    super.onDestroy();
  }
}
