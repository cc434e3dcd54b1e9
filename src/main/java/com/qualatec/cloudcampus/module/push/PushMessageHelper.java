package com.qualatec.cloudcampus.module.push;

import com.qualatec.cloudcampus.account.AccountManager;
import com.qualatec.cloudcampus.account.config.ConfigUpdateManager;
import com.qualatec.cloudcampus.event.FeedTabEvent;
import com.qualatec.cloudcampus.net.NetworkManager;
import com.qualatec.thrift.plugin.SyncCountRsp;

import logging.core.Logger;

import org.greenrobot.eventbus.EventBus;

/**
 * 推送消息计数: 同步服务端计数, 查询和标记已读
 */
public class PushMessageHelper {

    public static boolean hasUnread(String key) {
        return CountUtils.hasNewMsg(key);
    }

    public static void markRead(String key) {
        CountUtils.clearCount(key);
    }

    /**
     * Replaces the local counts with the server's, refreshes the config when its count is new and
     * lets the feed tab recount its red dot.
     */
    public static void syncCount() {
        if (!AccountManager.getInstance().isLogin()) return;
        NetworkManager.getInstance().syncCount(new NetworkManager.ResponseCallback<SyncCountRsp>() {
            @Override
            public void onSuccess(SyncCountRsp rsp) {
                CountBean.saveAll(rsp.getCountList());
                ConfigUpdateManager.getInstance().refreshWithPushStats();
                EventBus.getDefault().post(new FeedTabEvent(false));
            }

            @Override
            public void onError(String message, int code) {
                Logger.error("sync count error:" + message + "," + code);
            }
        });
    }
}
