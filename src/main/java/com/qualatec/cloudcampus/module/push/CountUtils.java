package com.qualatec.cloudcampus.module.push;

import com.qualatec.common.util.StringUtils;
import com.qualatec.cloudcampus.net.NetworkManager;
import com.qualatec.thrift.plugin.ClearCountRsp;
import com.qualatec.thrift.plugin.Count;
import com.qualatec.thrift.plugin.Plugin;

import logging.core.Logger;

/**
 * 计数(小红点)工具: 判断是否显示, 按key查询和清除
 */
public class CountUtils {

    /**
     * A dot always shows, a number only above 0 ("0" or unparsable hides it), a text when not
     * empty; a null count or CountType_Null never shows.
     */
    public static boolean shouldShow(Count count) {
        if (count == null || count.getType() == null) return false;
        switch (count.getType()) {
            case CountType_Dot:
                return true;
            case CountType_Num:
                try {
                    return Long.parseLong(count.getValue()) > 0;
                } catch (NumberFormatException e) {
                    return false;
                }
            case CountType_Text:
                return StringUtils.isNotEmpty(count.getValue());
            default:
                return false;
        }
    }

    public static boolean hasUnread(Count count) {
        return shouldShow(count);
    }

    public static boolean hasNewMsg(String key) {
        return CountBean.hasNewMsg(key);
    }

    public static boolean hasCount(String key) {
        return CountBean.getCount(key).isPresent();
    }

    /**
     * Same rule as MainPluginBean: newKey, when set, replaces key.
     */
    public static String getPluginKey(Plugin plugin) {
        return plugin.isSetNewKey() ? plugin.getNewKey() : plugin.getKey();
    }

    /**
     * The key the count is stored under, e.g. "feed.newFeed"; null when it is not stored.
     */
    public static String getFullKey(Count count) {
        return CountBean.findKey(count);
    }

    /**
     * Drops the local count at once and tells the server; an empty key does nothing.
     */
    public static void clearCount(final String key) {
        if (StringUtils.isEmpty(key)) return;
        CountBean.remove(key);
        NetworkManager.getInstance().clearCount(new NetworkManager.ResponseCallback<ClearCountRsp>() {
            @Override
            public void onError(String message, int code) {
                Logger.error("clear count " + key + " error:" + message + "," + code);
            }
        }, key);
    }
}
