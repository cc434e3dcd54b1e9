/*
 * Final step of a typed login: it reports the outcome of AccountManager.login to the screen held
 * by the LoginCallback, with the same success handling as LoginActivity.doLogin.
 */
package com.qualatec.cloudcampus.ui;

import com.qualatec.common.util.ToastUtil;
import com.qualatec.cloudcampus.account.AccountManager;
import com.qualatec.cloudcampus.account.AccountObserver;

import logging.core.Logger;

class LoginResultCallback implements AccountObserver {

    final LoginCallback callback;

    LoginResultCallback(LoginCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onSuccess(boolean isAdminAcount) {
        long now = System.currentTimeMillis();
        // Measured from the startTime saved before the TWLoginManager request, so the duration
        // covers both login steps.
        long dulction = now - callback.startTime;
        ToastUtil.show("登录成功,耗时：" + dulction + "ms," + AccountManager.getInstance().getCurrentUserInfo());
        Logger.debug("login success, cost " + dulction + "ms");

        callback.activity.dismissProgressDialog();
        callback.activity.onLoginSuccess(isAdminAcount);
        callback.activity.loginTracker.stopAndReport();
    }

    @Override
    public void onFailure(String errorString, int failCode) {
        // Failures share LoginCallback's handling, so the validation-row and password-clearing
        // rules apply here too.
        callback.showLoginError(errorString, failCode);
    }
}
