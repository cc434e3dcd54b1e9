/*
 * Keeps one logged-in account as an ORMLite row keyed by accountId, built from a login response by
 * fromLoginRsp. The account's users are stored as one serialized list of UserProfile.
 * currentUserIndex points into that list to mark the active user, and hasCurrentUser tells callers
 * whether such a user has been chosen.
 */
package com.qualatec.cloudcampus.account.bean;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.qualatec.common.util.StringUtils;
import com.qualatec.thrift.cloudcampus.LoginRsp;
import com.qualatec.thrift.cloudcampus.UserInfo;

import java.util.ArrayList;

@DatabaseTable(tableName = "AccountInfoBean")
public class AccountInfoBean implements Cloneable {

    /**
     * Primary key. It stays 0 when fromLoginRsp finds no user whose id equals the login user id,
     * because it is only set inside that match.
     */
    @DatabaseField(columnName = "accountId", id = true)
    public long accountId;
    //账号名称
    @DatabaseField(columnName = "accountName")
    public String accountName;
    //登录时间
    @DatabaseField(columnName = "time")
    public long time;
    //是否已经登录
    @DatabaseField(columnName = "isLogin")
    public boolean isLogin;
    //登录凭证
    @DatabaseField(columnName = "token")
    public String token;
    //刷新token
    @DatabaseField(columnName = "refreshToken")
    public String refreshToken;
    //当前选择是userInfoList中的哪一个,登录时为登录用户Id所在的索引值
    @DatabaseField(columnName = "index")
    public int currentUserIndex = -1;
    //用户手机号
    @DatabaseField(columnName = "mobilePhone")
    public String mobilePhone;
    //一个账号对应的多个用户信息
    @DatabaseField(columnName = "userInfoList", dataType = DataType.SERIALIZABLE)
    public ArrayList<UserProfile> userInfoList;

    @Override
    public String toString() {
        return "AccountInfoBean{" +
                "accountId=" + accountId +
                ", accountName='" + accountName + '\'' +
                ", time=" + time +
                ", isLogin=" + isLogin +
                ", token='" + token + '\'' +
                ", refreshToken='" + refreshToken + '\'' +
                ", currentUserIndex=" + currentUserIndex +
                ", mobilePhone='" + mobilePhone + '\'' +
                ", userInfoList=" + userInfoList +
                '}';
    }

    /**
     * Returns null for a null response. Otherwise it marks the account logged in at the current
     * time and copies both tokens. Each non-null UserInfo becomes a UserProfile, kept in order,
     * and null entries are skipped, so list positions can differ from those in the response. For
     * example, users with ids 7, null and 9 and a login id of 9 give a two-item list and
     * currentUserIndex 1. If no id matches, currentUserIndex stays -1 and name, phone and
     * accountId stay unset.
     */
    public static AccountInfoBean fromLoginRsp(final LoginRsp rsp) {
        AccountInfoBean accountInfo = null;
        if (rsp != null) {
            accountInfo = new AccountInfoBean();
            accountInfo.isLogin = true;
            accountInfo.time = System.currentTimeMillis();
            accountInfo.token = rsp.token;
            accountInfo.refreshToken = rsp.refresh_token;
            if (StringUtils.isNotEmpty(rsp.userInfoList)) {
                accountInfo.userInfoList = new ArrayList<>(rsp.userInfoList.size());
                for (UserInfo userInfo : rsp.userInfoList) {
                    if (userInfo == null) continue;
                    UserProfile userProfile = UserProfile.fromUserInfo(userInfo);
                    accountInfo.userInfoList.add(userProfile);
                    if (userInfo.getUserId() == rsp.getLoginUserId()) {
                        // UserProfile does not override equals, so indexOf matches by identity and
                        // returns the position of the profile just added.
                        accountInfo.currentUserIndex = accountInfo.userInfoList.indexOf(userProfile);
                        accountInfo.accountName = userInfo.getAccountName();
                        accountInfo.mobilePhone = userInfo.getMobilePhone();
                        accountInfo.accountId = userInfo.getAccountId();
                    }
                }
            }
        }
        return accountInfo;
    }

    /**
     * True when the list has at least one item and an index of 0 or more has been set.
     */
    public boolean hasCurrentUser() {
        return StringUtils.isNotEmpty(userInfoList) && this.currentUserIndex > -1;
    }

}
