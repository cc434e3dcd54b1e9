/*
 * Changes the login password through TWLoginManager. confirmPsw requires a non-empty old password
 * and a 6 to 16 character alphanumeric new one, then calls changePwd with the account name, both
 * passwords, and the captcha text only when the captcha layout is showing. On failure, codes 1 or
 * 2 reveal the captcha layout and code 10 clears the old password. On success it posts
 * AccountEvent(true), logs out, posts HomeTabEvent and opens the login screen. Tapping the captcha
 * image fetches a new picture, and the eye button switches the new-password field between shown
 * and masked.
 */
package com.qualatec.cloudcampus.ui.me;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.OnClick;

import com.qualatec.cloudcampus.R;
import com.qualatec.cloudcampus.account.AccountManager;
import com.qualatec.cloudcampus.event.AccountEvent;
import com.qualatec.cloudcampus.event.HomeTabEvent;
import com.qualatec.cloudcampus.ui.ActivityNavigator;
import com.qualatec.cloudcampus.ui.base.TitleBarActivity;
import com.qualatec.cloudcampus.util.RegexUtils;
import com.qualatec.common.util.DialogUtil;
import com.qualatec.common.util.ToastUtil;
import com.qualatec.twlogin.TWLoginManager;
import com.qualatec.twlogin.listener.CommonListener;
import com.qualatec.twlogin.listener.RefreshValidateCodeListener;

import org.greenrobot.eventbus.EventBus;

import logging.core.Logger;

/**
 * 修改密码
 *
 */
public class ChangePswActivity extends TitleBarActivity {

  private String TAG = ChangePswActivity.class.getSimpleName();
  @Bind(R.id.img_validateCode) ImageView mValidateCodeImgView;
  @Bind(R.id.ic_eye_imgbtn) ImageButton mImgViewEye;
  @Bind(R.id.old_psw) EditText oldPsw;
  @Bind(R.id.newpsw) EditText newPsw;
  @Bind(R.id.confirm_psw) Button confirmPsw;
  @Bind(R.id.login_validate_layout) View mValidateLayout;
  @Bind(R.id.edit_login_validate) EditText mEtValidateCode;
  private static final int MIN_PASSWORD_LENGTH = 6;
  /**
   * Starts true, so the first tap of the eye switches the field to masked input.
   */
  private boolean passwordVisible = true;

  @Override public void onInitTitle() {
    setTitleID(R.string.set_newpsw);
    setBackBtn();
  }

  @Override public int getContentView() {
    return R.layout.activity_changepsw;
  }

  @Override public void onInitData(Bundle savedInstanceState) {

  }

  @Override public void onInitView() {
    mValidateCodeImgView.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        TWLoginManager.refreshValidateCode(new RefreshValidateCodeListener() {
          // A null bitmap leaves the current picture in place.
          @Override public void onSuccess(Bitmap bitmap) {
            if (bitmap != null) {
              mValidateCodeImgView.setImageBitmap(bitmap);
            }
          }

          @Override public void onFailure(int errCode, String errMsg) {
            Toast.makeText(ChangePswActivity.this, errMsg, Toast.LENGTH_SHORT).show();
          }
        });
      }
    });

    newPsw.addTextChangedListener(new TextWatcher() {
      @Override public void onTextChanged(CharSequence s, int start, int before, int count) {

      }

      @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {

      }

      @Override public void afterTextChanged(Editable s) {
        // Counts untrimmed text while confirmPsw trims, so "abcde " (six characters with a
        // trailing space) enables the button but then fails the length check.
        setConfirmEnabled(s.length() >= MIN_PASSWORD_LENGTH);
      }
    });
  }

  private void setConfirmEnabled(boolean enabled) {
    confirmPsw.setEnabled(enabled);
  }

  @OnClick(R.id.ic_eye_imgbtn) public void showPassword(View v) {
    passwordVisible = !passwordVisible;
    if (passwordVisible) {
      newPsw.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
      mImgViewEye.setImageResource(R.drawable.login_eye_press);
    } else {
      newPsw.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
      mImgViewEye.setImageResource(R.drawable.login_eye_nor);
    }
    // Moves the caret back to the end of the text after the input type changes.
    newPsw.setSelection(newPsw.getText().length());
  }

  @OnClick(R.id.confirm_psw) public void confirmPsw(View view) {
    final String oldPassword = oldPsw.getText().toString().trim();
    String newPassword = newPsw.getText().toString().trim();
    String validateCode = "";

    // Checks run in order. A new password that isAlphanumeric rejects, or whose length is outside
    // 6 to 16 (for example "abc12" or a 17-character string), gets the format toast and the field
    // is cleared.
    if (TextUtils.isEmpty(oldPassword)) {
      ToastUtil.showToastById(R.string.login_old_password);
    } else if (!RegexUtils.isAlphanumeric(newPassword) ||
        newPassword.length() < 6 || newPassword.length() > 16
        ) {
      ToastUtil.showToastById(R.string.format_dialog_txt);
      newPsw.setText("");
    } else if (TextUtils.isEmpty(newPassword)) {
      ToastUtil.showToastById(R.string.login_new_password);
    } else {
      // The captcha text is only sent when its layout is visible; otherwise an empty string goes
      // to changePwd.
      if (mValidateLayout.getVisibility() == View.VISIBLE) {
        validateCode = mEtValidateCode.getText().toString();
      }
      TWLoginManager.changePwd(new CommonListener() {
        @Override public void onSuccess() {
          ToastUtil.showToast("修改密码成功");
          // Posts the account event before logging out, then logoutAndRestart posts HomeTabEvent
          // and replaces this screen with login.
          EventBus.getDefault().post(new AccountEvent(true));
          AccountManager.getInstance().logout();
          logoutAndRestart();
        }

        @Override public void onFailure(int errCode, String errMsg) {
          // The failure callback can arrive after the activity is gone. The IllegalStateException
          // that showing the dialog or updating views may then throw is caught and logged.
          try {
            DialogUtil.showMessage(ChangePswActivity.this, null, errMsg);

            if (errCode == 1 || errCode == 2) {
              mValidateLayout.setVisibility(View.VISIBLE);
            }
            if (errCode == 10) {
              oldPsw.setText("");
            }
            // Once the captcha layout is showing, whether just revealed or shown earlier, the
            // current captcha picture is loaded so there is an image to type from.
            if (mValidateLayout.getVisibility() == View.VISIBLE) {
              mValidateCodeImgView.setImageBitmap(TWLoginManager.getValidatePic());
            }
          } catch (IllegalStateException e) {
            Logger.error("Activity has been destroy");
          }
        }
      }, AccountManager.getInstance().getAccountName(), oldPassword, newPassword, validateCode);
    }
  }

  /**
   * 发送事件，打开登录界面并关闭当前界面
   */
  private void logoutAndRestart() {
    // Posts the event first, then opens login and finishes, so the caller's earlier logout has
    // already taken effect.
    EventBus.getDefault().post(new HomeTabEvent());
    ActivityNavigator.openLogin(ChangePswActivity.this);
    finish();
  }
}
