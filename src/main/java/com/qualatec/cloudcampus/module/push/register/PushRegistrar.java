/*
 * Registers the device with the push SDK using the application context. On success it hands the
 * returned token, as a string, to PushManager for reporting; a failure is only logged.
 */
package com.qualatec.cloudcampus.module.push.register;

import android.content.Context;

import com.qualatec.cloudcampus.module.push.PushManager;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushManager;

import logging.core.Logger;

/**
 * 在推送SDK注册设备, 得到token后上报服务端
 */
public class PushRegistrar {

    public static void register(Context context) {
        // The application context is passed, so the SDK keeps no reference to a shorter-lived
        // caller context.
        XGPushManager.registerPush(context.getApplicationContext(), new XGIOperateCallback() {
            @Override
            public void onSuccess(Object data, int flag) {
                Logger.debug("push token:" + data);
                // A null token becomes an empty string, which report ignores.
                PushManager.getInstance().report(data == null ? "" : data.toString());
            }

            @Override
            public void onFail(Object data, int errCode, String msg) {
                Logger.error("push register error:" + errCode + "," + msg);
            }
        });
    }
}
