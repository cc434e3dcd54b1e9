package com.qualatec.cloudcampus.module.push;

import com.qualatec.common.util.StringUtils;
import com.qualatec.thrift.plugin.Count;
import com.qualatec.thrift.plugin.PluginCountType;

import org.json.JSONException;
import org.json.JSONObject;

import logging.core.Logger;

/**
 * 推送消息解析
 */
public class PushReceiver {

    /**
     * Reads a push's custom content, e.g. {"key":"feed.newFeed","type":2,"value":"3",
     * "content":"feedDetail?feedId=1","time":1500000000}. content is the page to open. The count
     * is kept under its key, so CountUtils.getFullKey finds the key again. Null for empty or
     * malformed content.
     */
    public static Count parseCount(String customContent) {
        if (StringUtils.isEmpty(customContent)) return null;
        try {
            JSONObject json = new JSONObject(customContent);
            Count count = new Count();
            count.setType(PluginCountType.findByValue(json.optInt("type")));
            count.setValue(json.optString("value", null));
            count.setContent(json.optString("content", null));
            count.setTime(json.optLong("time"));
            String key = json.optString("key");
            if (StringUtils.isNotEmpty(key)) {
                CountBean.put(key, count);
            }
            return count;
        } catch (JSONException e) {
            Logger.error("push content error:" + customContent);
            return null;
        }
    }
}
