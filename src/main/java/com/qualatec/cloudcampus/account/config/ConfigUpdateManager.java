/*
 * Schedules refreshes of per-user configuration types on a small thread pool. Public entry points
 * turn update types or server statuses into ConfigSync items inside a ConfigUpdateRequest and run
 * it in the background. A non-direct request first asks the server which of its statuses changed.
 * It then dispatches a second, direct request built from the answer, in which each ConfigSync
 * syncs itself and reports back to the request. Per-type update times are cached under a key made
 * from the type and the current user id.
 */
package com.qualatec.cloudcampus.account.config;

import android.support.annotation.NonNull;

import com.google.common.collect.Lists;
import com.qualatec.common.AppContext;
import com.qualatec.common.util.StringUtils;
import com.qualatec.base.helper.CacheHelper;
import com.qualatec.cloudcampus.account.AccountManager;
import com.qualatec.cloudcampus.account.config.type.AddressBookCache;
import com.qualatec.cloudcampus.account.config.type.ClassInfoManager;
import com.qualatec.cloudcampus.account.config.type.ConfigSync;
import com.qualatec.cloudcampus.account.config.type.ExamConfigManager;
import com.qualatec.cloudcampus.account.config.type.GroupManager;
import com.qualatec.cloudcampus.account.config.type.PerformanceConfigCache;
import com.qualatec.cloudcampus.account.config.type.SplashScreenManager;
import com.qualatec.cloudcampus.module.push.CountBean;
import com.qualatec.cloudcampus.module.push.CountUtils;
import com.qualatec.cloudcampus.net.NetworkManager;
import com.qualatec.cloudcampus.player.ThreadPools;
import com.qualatec.thrift.cloudcampus.CheckConfigUpdateRsp;
import com.qualatec.thrift.cloudcampus.ConfigStatus;
import com.qualatec.thrift.cloudcampus.UpdateType;
import logging.core.Logger;

import java.util.ArrayList;
import java.util.List;

public class ConfigUpdateManager {
    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile ConfigUpdateManager instance;
    public static final String CONFIG_UPDATE_KEY = "configUpdate";

    private ConfigUpdateManager() {

    }

    /**
     * The synchronized block is entered only while no instance exists. The second null check stops
     * two racing threads from each creating one.
     */
    public static ConfigUpdateManager getInstance() {
        if (instance == null) {
            synchronized (ConfigUpdateManager.class) {
                if (instance == null) {
                    instance = new ConfigUpdateManager();
                }
            }
        }
        return instance;
    }

    /**
     * Runs the check on a pool thread, so the caller returns at once.
     */
    private void dispatchUpdate(final ConfigUpdateRequest request) {
        ThreadPools.getSmallPool().execute(new Runnable() {
            @Override
            public void run() {
                checkConfigUpdate(request);
            }
        });
    }

    /**
     * A direct request syncs each item now and passes the request along so items can report
     * completion. Otherwise the items' statuses go to the server. Only a non-empty list of changed
     * statuses leads on, through applyConfigStatus with isDirect true, to a new direct request
     * with the same callback. An empty answer or an error is only logged.
     */
    private void checkConfigUpdate(final ConfigUpdateRequest request) {
        Logger.debug("checkConfigUpdateFromNet:" + request);
        if (request.isDirect) {
            for (ConfigSync sync : request.configUpdates) {
                sync.sync(request);
            }
        } else {
            NetworkManager.getInstance().checkConfigUpdate(new NetworkManager.ResponseCallback<CheckConfigUpdateRsp>() {
                @Override
                public void onSuccess(CheckConfigUpdateRsp response) {
                    List<ConfigStatus> list = response.updateConfigs;
                    if (StringUtils.isNotEmpty(list)) {
                        Logger.debug("refreshConfig:" + list);
                        applyConfigStatus(list, true, request.callback);
                    } else {
                        Logger.debug("nothing to update");
                    }
                }

                @Override
                public void onError(String message, int retCode) {
                    Logger.debug("message:" + message + "retCode" + retCode);
                }
            }, request.getConfigStatuses());
        }
    }

    /**
     * Statuses that ConfigSync.fromStatus maps to null are dropped, so the new request can hold
     * fewer items than the list.
     */
    private void applyConfigStatus(List<ConfigStatus> list, boolean isDirect, ConfigUpdateCallback callback) {
        ConfigUpdateRequest request = new ConfigUpdateRequest();
        request.isDirect = isDirect;
        List<ConfigSync> sync = new ArrayList<>();
        if (StringUtils.isNotEmpty(list)) {
            for (ConfigStatus configStatus : list) {
                ConfigSync configSync = ConfigSync.fromStatus(configStatus);
                if (configSync != null) {
                    sync.add(configSync);
                }
            }
        }
        request.configUpdates = sync;
        request.callback = callback;
        dispatchUpdate(request);
    }

    /**
     * Always non-direct, so the types go through the server check before any sync.
     */
    private void refreshConfigs(final List<UpdateType> list, ConfigUpdateCallback callback) {
        requestUpdate(list, callback, false);
    }

    /**
     * Each type becomes a ConfigSync through create(type, false), and nulls are dropped. An empty
     * or null list still dispatches a request with no items. With isDirect true the server check
     * is skipped.
     */
    public void requestUpdate(final List<UpdateType> list, ConfigUpdateCallback callback, boolean isDirect) {
        ConfigUpdateRequest request = new ConfigUpdateRequest();
        request.isDirect = isDirect;
        List<ConfigSync> sync = new ArrayList<>();
        if (StringUtils.isNotEmpty(list)) {
            for (UpdateType type : list) {
                ConfigSync configSync = ConfigSync.create(type, false);
                if (configSync != null) {
                    sync.add(configSync);
                }
            }
        }
        request.configUpdates = sync;
        request.callback = callback;
        dispatchUpdate(request);
    }

    /**
     * 刷新全部配置
     */
    public void refreshAll() {
        refreshConfigs(defaultUpdateTypes(), null);
    }



    /**
     * Refreshes only when the push counter reports new "config" messages. The counter is cleared
     * only when the whole request succeeds, so after a failure it stays set for the next call.
     */
    public void refreshWithPushStats() {
        if (CountBean.hasNewMsg("config")) {
            refreshConfigs(defaultUpdateTypes(), new ConfigUpdateCallback() {
                @Override
                public void onSuccess() {
                    CountUtils.clearCount("config");
                }

                @Override
                public void onFailure() {

                }
            });
        }
    }

    @NonNull
    private ArrayList<UpdateType> defaultUpdateTypes() {
        return Lists.newArrayList(
                UpdateType.UpdateAddressBook,
                UpdateType.UpdateBehavior,
                UpdateType.UpdateClasInfo,
                UpdateType.UpdateScore,
                UpdateType.UpdateSplashScreen,
                UpdateType.UpdateReceiverList);
    }

    public void refreshConfig(UpdateType updateType, ConfigUpdateCallback callback) {
        refreshConfigs(Lists.newArrayList(updateType), callback);
    }

    /**
     * Takes statuses received elsewhere, with no callback. Since isDirect is false, they still
     * pass the server check before any sync.
     */
    public void applyConfigStatus(List<ConfigStatus> list) {
        applyConfigStatus(list, false, null);
    }

    /**
     * Reads the time that ConfigUpdateRequest saved under type.toString() directly followed by the
     * current user id. A missing entry defaults to 0, which gives false.
     */
    public static boolean hasSavedTimestamp(UpdateType type) {
        long userId = AccountManager.getInstance().getCurrentUserId();
        return (Long)CacheHelper.get(AppContext.getContext(), type.toString() + userId, 0L) > 0;
    }

    /**
     * Returns whatever the listed type's own check returns, and true for any type not listed.
     */
    public static boolean isConfigValid(UpdateType type) {
        boolean needUpdate;
        switch (type) {
            case UpdateAddressBook:
                needUpdate = AddressBookCache.needUpdate();
                break;
            case UpdateClasInfo:
                needUpdate = ClassInfoManager.updateClassInfo();
                break;
            case UpdateBehavior:
                needUpdate = PerformanceConfigCache.needUpdate();
                break;
            case UpdateScore:
                needUpdate = ExamConfigManager.updateExamConfig();
                break;
            case UpdateSplashScreen:
                needUpdate = SplashScreenManager.updateSplashScreen();
                break;
            case UpdateReceiverList:
                needUpdate = GroupManager.updateReceiverList();
                break;
            default:
                needUpdate = true;
        }
        return needUpdate;
    }
}
