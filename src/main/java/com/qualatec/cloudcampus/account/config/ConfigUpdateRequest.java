/*
 * Tracks one batch of config items: how many have reported back, whether any failed, and which
 * callback to notify. Items report back through onConfigUpdated or markFailed. The report that
 * brings the count up to the item total fires the callback, onSuccess if no failure was marked and
 * onFailure otherwise.
 */
package com.qualatec.cloudcampus.account.config;

import com.qualatec.common.AppContext;
import com.qualatec.common.util.StringUtils;
import com.qualatec.base.helper.CacheHelper;
import com.qualatec.cloudcampus.account.AccountManager;
import com.qualatec.cloudcampus.account.config.type.ConfigSync;
import com.qualatec.thrift.cloudcampus.ConfigStatus;
import logging.core.Logger;

import java.util.ArrayList;
import java.util.List;

public class ConfigUpdateRequest {
    public boolean isDirect;
    public List<ConfigSync> configUpdates;
    /**
     * Number of items that have reported back; it rises only inside isFinished.
     */
    private int requestCount = 0;
    public ConfigUpdateCallback callback;
    public boolean failed = false;
    /**
     * One status per item, in item order; a non-direct check sends these to the server.
     */
    public List<ConfigStatus> getConfigStatuses() {
        List<ConfigStatus> configStatuses = new ArrayList<>();
        for (ConfigSync sync : configUpdates) {
            configStatuses.add(sync.getStatus());
        }
        return configStatuses;
    }

    /**
     * 记录一次完成，所有配置项都已完成时返回true
     */
    boolean isFinished() {
        // Every report counts, even after the total is reached. For three items the third call
        // returns true, and so do any later calls. An empty or null list is finished on the first
        // report.
        requestCount ++;
        return StringUtils.isEmpty(configUpdates) || requestCount >= configUpdates.size();
    }

    /**
     * 每个配置项更新完成会调用这个函数
     */
    public void onConfigUpdated(ConfigSync sync) {
        // The timestamp is saved before counting, so it is stored even when this is the last item
        // and the callback runs.
        saveTimestamp(sync.getStatus());
        if (isFinished() && callback != null) {
            if (!failed) {
                Logger.info("config update success:" + this);
                callback.onSuccess();
            } else {
                Logger.error("config update failed:" + this);
                callback.onFailure();
            }
        }
    }

    private void saveTimestamp(final ConfigStatus status) {
        long userId = AccountManager.getInstance().getCurrentUserId();
        Logger.info("save timestamp:" + status);
        // The key is the type's toString plus the current user id, the same key hasSavedTimestamp
        // reads.
        CacheHelper.put(AppContext.getContext(), status.type.toString() + userId, status.updateTime);
    }

    /**
     * Counts as a completion, like onConfigUpdated, but saves no timestamp; if it is the last
     * report, onFailure is called here. Because failed is set first, a later final onConfigUpdated
     * also reports failure.
     */
    public void markFailed() {
        this.failed = true;
        if (isFinished()) {
            Logger.error("config update failed:" + this);
            if (callback != null) {
                callback.onFailure();
            }
        }
    }

    @Override
    public String toString() {
        return "[isDirect:" + isDirect +
                " configUpdates:" + configUpdates +
                " requestTimes:0" +
                " callback:" + callback + "]";
    }
}
