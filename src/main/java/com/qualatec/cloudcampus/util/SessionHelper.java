/*
 * Posts work to the app's main-thread Handler and handles an expired session.
 * showAccountExpiredDialog attaches a dialog to the current foreground activity. Confirming it
 * runs logoutAndGoToLogin, which posts an AccountEvent, logs out through AccountManager and starts
 * the login screen from that same activity.
 */
package com.qualatec.cloudcampus.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;

import com.qualatec.common.util.DialogUtil;
import com.qualatec.cloudcampus.MainApplication;
import com.qualatec.cloudcampus.R;
import com.qualatec.cloudcampus.account.AccountManager;
import com.qualatec.cloudcampus.event.AccountEvent;
import com.qualatec.cloudcampus.ui.LoginActivity;
import com.qualatec.cloudcampus.ui.base.BaseActivity;

import org.greenrobot.eventbus.EventBus;

public class SessionHelper {
    private static Handler getHandler() {
        return MainApplication.getMainHandler();
    }
    /**
     * Returns the Handler's own result, which is false when the runnable could not be queued.
     */
    public static boolean postDelayed(Runnable runnable, long delayMillis) {
        return SessionHelper.getHandler().postDelayed(runnable, delayMillis);
    }

    public static boolean post(Runnable runnable) {
        return SessionHelper.getHandler().post(runnable);
    }

    public static void showAccountExpiredDialog() {
        final BaseActivity activity = BaseActivity.getForegroundActivity();
        // With no foreground activity no dialog is shown and the session is left as it is.
        if(activity != null) {
            activity.appendDialog(DialogUtil.createDialog(activity, null, activity.getString(R.string.error_account_expire),
                    new DialogUtil.DialogCallback() {
                        @Override
                        public void onConfirm() {
                            logoutAndGoToLogin(activity);
                        }

                        @Override
                        public void onCancel() {
                        }
                    }, false
            ));

        }
    }

    private static void logoutAndGoToLogin(Activity activity) {
        // The event is posted before AccountManager.logout is called, so EventBus subscribers hear
        // of it before the logout runs.
        EventBus.getDefault().post(new AccountEvent(true));
        AccountManager.getInstance().logout();
        Intent intent = new Intent();
        if ("com.qiming.zhyxy".equals("com.qualatec.szyxy")){
            intent.setAction("com.qualatec.szyxy.action.login");
        }else {
            intent.setClass(activity,LoginActivity.class);
        }
        // Started from the activity that showed the dialog; that activity is not finished here.
        activity.startActivity(intent);
    }
}
