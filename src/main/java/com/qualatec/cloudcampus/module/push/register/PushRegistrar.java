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
    private static String token;

    /**
     * Null until the push SDK has answered a registration.
     */
    public static String getToken() {
        return token;
    }

    public static void register(Context context) {
        XGPushManager.registerPush(context.getApplicationContext(), new XGIOperateCallback() {
            @Override
            public void onSuccess(Object data, int flag) {
                token = data == null ? "" : data.toString();
                Logger.debug("push token:" + token);
                PushManager.getInstance().register();
            }

            @Override
            public void onFail(Object data, int errCode, String msg) {
                Logger.error("push register error:" + errCode + "," + msg);
            }
        });
    }
}
