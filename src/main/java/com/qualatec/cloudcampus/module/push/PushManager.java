package com.qualatec.cloudcampus.module.push;

import com.qualatec.common.util.StringUtils;
import com.qualatec.cloudcampus.MainApplication;
import com.qualatec.cloudcampus.module.push.register.PushRegistrar;
import com.qualatec.cloudcampus.net.NetworkManager;
import com.qualatec.thrift.cloudcampus.ReportPushInfoRsp;

import logging.core.Logger;

/**
 * 向服务端注册push token
 */
public class PushManager {
    private static PushManager instance;

    public static synchronized PushManager getInstance() {
        if (instance == null) {
            instance = new PushManager();
        }
        return instance;
    }

    /**
     * Registers the device with the push SDK, whose answer comes later through the registrar and
     * is reported by report(): after logout that report goes out without a user.
     */
    public void register() {
        PushRegistrar.register(MainApplication.getContext());
    }

    /**
     * Reports the device token; the server binds it to the signed-in user, or to none after logout.
     */
    public void report(String token) {
        if (StringUtils.isEmpty(token)) return;
        NetworkManager.getInstance().sendRequestByString(new NetworkManager.ResponseCallback<ReportPushInfoRsp>() {
            @Override
            public void onError(String message, int code) {
                Logger.error("report push token error:" + message + "," + code);
            }
        }, token);
    }
}
