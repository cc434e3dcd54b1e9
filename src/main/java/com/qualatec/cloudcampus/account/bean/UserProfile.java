/*
 * Holds one user's info plus cached class list, performance report config and exam config
 * responses, each with its own time field. It is Serializable because AccountInfoBean stores a
 * list of these in one serialized column.
 */
package com.qualatec.cloudcampus.account.bean;

import com.qualatec.thrift.cloudcampus.GetClassListRsp;
import com.qualatec.thrift.cloudcampus.GetExamConfigRsp;
import com.qualatec.thrift.cloudcampus.GetPerformanceReportConfigRsp;
import com.qualatec.thrift.cloudcampus.UserInfo;

import java.io.Serializable;

public class UserProfile implements Serializable {
    /**
     * A fixed version id lets profiles that were already stored keep deserializing after
     * compatible class changes.
     */
    private static final long serialVersionUID = 1L;
    public UserInfo userInfo;
    public GetClassListRsp classInfos;
    public long classInfosTime;
    public GetPerformanceReportConfigRsp reportConfig;
    public long reportConfigTime;
    public GetExamConfigRsp examConfigs;
    public long examConfigTime;

    /**
     * Only userInfo is set; the cached responses stay null and their times stay 0.
     */
    public static UserProfile fromUserInfo(UserInfo userInfo) {
        UserProfile profile = new UserProfile();
        profile.userInfo = userInfo;
        return profile;
    }

    @Override
    public String toString() {
        return "[userInfo:" + userInfo +
                " classInfos:" + classInfos +
                " reportConfig:" + reportConfig +
                " examConfigs:" + examConfigs + "]";
    }
}
