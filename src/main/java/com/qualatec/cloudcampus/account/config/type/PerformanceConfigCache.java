/*
 * Stores the performance report config on the current user's profile held by AccountManager, not
 * in its own fields, and reads per-class behavior configs back from there. The singleton keeps no
 * state of its own. Lookups return null when the profile, the config, the map or the class key is
 * missing. needUpdate writes a 0L timestamp when nothing is held, and otherwise asks
 * ConfigUpdateManager.
 */
package com.qualatec.cloudcampus.account.config.type;

import com.qualatec.common.AppContext;
import com.qualatec.base.helper.CacheHelper;
import com.qualatec.common.util.StringUtils;
import com.qualatec.cloudcampus.account.AccountManager;
import com.qualatec.cloudcampus.account.bean.UserProfile;
import com.qualatec.cloudcampus.account.config.ConfigUpdateManager;
import com.qualatec.thrift.cloudcampus.GetPerformanceReportConfigRsp;
import com.qualatec.thrift.cloudcampus.PerformanceReportConfig;
import com.qualatec.thrift.cloudcampus.UpdateType;

import java.util.ArrayList;
import java.util.Map;

public class PerformanceConfigCache {
    /**
     * Volatile is required by the double-checked locking in getInstance.
     */
    private static volatile PerformanceConfigCache instance;

    public static PerformanceConfigCache getInstance() {
        if (instance == null) {
            synchronized (PerformanceConfigCache.class) {
                if (instance == null) {
                    instance = new PerformanceConfigCache();
                }
            }
        }
        return instance;
    }

    private PerformanceConfigCache() {

    }

    public void saveReportConfig(GetPerformanceReportConfigRsp getPerformanceReportConfigRsp) {
        UserProfile accountInfo = AccountManager.getInstance().getCurrentUserInfoBean();
        // With no current profile, the response is discarded. Otherwise it is assigned and
        // refreshAccountInfo is called afterwards.
        if(accountInfo != null){
            accountInfo.reportConfig = getPerformanceReportConfigRsp;
            AccountManager.getInstance().refreshAccountInfo();
        }
    }


    /**
     * 获取各班级的行为反馈配置
     */
    public Map<Long, PerformanceReportConfig> getBehaviorConfigs() {
        Map<Long, PerformanceReportConfig> reportConfigs = null;
        // The result is null when there is no profile or no saved config. Otherwise it is the map
        // from the saved response.
        if(AccountManager.getInstance().getCurrentUserInfoBean() != null){
            GetPerformanceReportConfigRsp config = AccountManager.getInstance().getCurrentUserInfoBean().reportConfig;
            if (config != null) {
                reportConfigs = config.getBehaviorConfigs();
            }
        }

        return reportConfigs;
    }

    /**
     * 获取指定班级的行为反馈配置
     *
     * @param classId 班级ID
     */
    public PerformanceReportConfig getBehaviorConfig(long classId) {
        Map<Long, PerformanceReportConfig> behaviorConfigs = getBehaviorConfigs();
        PerformanceReportConfig config = null;
        if (behaviorConfigs != null) {
            // classId is autoboxed to Long to match the map keys, so 7 looks up Long 7. A missing
            // key gives null.
            if (behaviorConfigs.containsKey(classId)) {
                config = behaviorConfigs.get(classId);
            }
        }
        return config;
    }

    /**
     * 获取默认配置
     */
    public PerformanceReportConfig getDefaultConfig() {
        Map<Long, PerformanceReportConfig> behaviorConfigs = getBehaviorConfigs();
        // Only the first class id counts. For ids [7, 9] the result is the config for 7, and an
        // empty id list gives null even when configs exist.
        ArrayList<Long> classIds = ClassInfoManager.getInstance().getClassIds();
        PerformanceReportConfig config = null;
        if (StringUtils.isNotEmpty(classIds)) {
            Long classId = classIds.get(0);
            if(behaviorConfigs!=null){
                if(behaviorConfigs.containsKey(classId)){
                    config = behaviorConfigs.get(classId);
                }
            }
        }
        return config;
    }

    public static boolean needUpdate() {
        boolean need = false;
        // An empty or missing map stores 0L under UpdateType.UpdateBehavior.toString() plus the
        // userId and returns false. That key is read by ConfigSync(boolean) for BehaviorConfig.
        Map<Long, PerformanceReportConfig> map = getInstance().getBehaviorConfigs();
        if (StringUtils.isEmpty(map)) {
            long userId = AccountManager.getInstance().getUserId();
            CacheHelper.put(AppContext.getContext(), UpdateType.UpdateBehavior.toString()+userId, Long.valueOf(0L));
        } else {
            need = ConfigUpdateManager.hasSavedTimestamp(UpdateType.UpdateBehavior);
        }
        return need;
    }
}
