/*
 * Derives the name shown for a user: null gives an empty string, otherwise the nickname with any
 * non-empty tag appended directly, e.g. "Lin" and "[T]" give "Lin[T]".
 */
package com.qualatec.cloudcampus.util;

import com.qualatec.common.util.StringUtils;
import com.qualatec.thrift.cloudcampus.UserInfo;

public class UserDisplayUtils {
    public static String getDisplayName(UserInfo userInfo) {
        if(userInfo == null) {
            return "";
        }
        return StringUtils.isNotEmpty(userInfo.tag) ? userInfo.nickName + userInfo.tag : userInfo.nickName;
    }

    public static String getUserName(UserInfo userInfo) {
        return getDisplayName(userInfo);
    }
}
