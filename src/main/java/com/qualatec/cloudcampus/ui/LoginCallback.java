/*
 * First step of a typed login. When TWLoginManager reports success, the one-time token it returned
 * goes to AccountManager.login, and LoginResultCallback receives that result. Failures from either
 * step end in showLoginError. The activity, start time and username are kept so the second step
 * can finish the login on the same screen.
 */
package com.qualatec.cloudcampus.ui;

import android.view.View;

import com.qualatec.common.util.ToastUtil;
import com.qualatec.common.util.DialogUtil;
import com.qualatec.cloudcampus.R;
import com.qualatec.cloudcampus.account.AccountManager;
import com.qualatec.cloudcampus.util.ResourceUtils;
import com.qualatec.twlogin.LoginInfo;
import com.qualatec.twlogin.TWLoginManager;
import com.qualatec.twlogin.listener.LoginListener;

class LoginCallback implements LoginListener {
    final LoginActivity activity;
    final long startTime;
    final String username;

    LoginCallback(LoginActivity loginActivity, long startTime, String username) {
        this.activity = loginActivity;
        this.startTime = startTime;
        this.username = username;
    }

    @Override
    public void onSuccess(LoginInfo loginInfo) {
        // Passes an empty password, token and refresh token with the one-time token as the last
        // argument, the reverse of the token-login call in LoginActivity.doLogin.
        AccountManager.getInstance().login(new LoginResultCallback(this), username, "", "", "", loginInfo.onceToken);
    }

    final void showLoginError(String errorString, int failCode) {
        activity.dismissProgressDialog();

        // Codes 1 and 2 reveal the validation row, and code 10 clears the password. Nothing here
        // hides the row again, so once it is visible every later failure reloads its image from
        // TWLoginManager.
        if (failCode == 1 || failCode == 2) {
            activity.mValidateLayout.setVisibility(View.VISIBLE);
        }
        if (failCode == 10) {
            activity.mEtPassword.setText("");
        }
        if (activity.mValidateLayout.getVisibility() == View.VISIBLE) {
            activity.mValidateCodeImgView.setImageBitmap(TWLoginManager.getValidatePic());
        }

        String msg = errorString.equals("") ? ResourceUtils.getString(R.string.error_account_permission) :
                errorString;
        DialogUtil.showMessageDialog(activity, null, msg);
        ToastUtil.show(msg + ": " + failCode);
    }

    @Override
    public void onFailure(int failCode, String errorString) {
        showLoginError(errorString, failCode);
    }
}
