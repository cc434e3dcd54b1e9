/*
 * Builds a login record keyed by account name from an AccountInfoBean. It copies the tokens and
 * the active user's avatar, and stamps the time of conversion.
 */
package com.qualatec.cloudcampus.account.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.qualatec.common.util.StringUtils;
import com.qualatec.thrift.cloudcampus.UserInfo;

@DatabaseTable(tableName = "LoginInfoBean")
public class LoginInfoBean {
    /**
     * The account name is the id column, so there is one row per account name.
     */
    @DatabaseField(columnName = "accountName", id = true)
    public String accountName;
    @DatabaseField(columnName = "time")
    public long time;
    @DatabaseField(columnName = "token")
    public String token;
    @DatabaseField(columnName = "refreshToken")
    public String refreshToken;
    @DatabaseField(columnName = "avatorUrl")
    public String avatorUrl;

    /**
     * The avatar is copied only when currentUserIndex lies inside the list and that profile has a
     * UserInfo; otherwise avatorUrl stays null. time is the moment of conversion, not the
     * account's login time.
     */
    public static LoginInfoBean fromAccountInfo(AccountInfoBean accountInfo) {
        LoginInfoBean loginInfo = new LoginInfoBean();
        loginInfo.accountName = accountInfo.accountName;
        if (StringUtils.isNotEmpty(accountInfo.userInfoList) && accountInfo.currentUserIndex > -1
                && accountInfo.userInfoList.size() > accountInfo.currentUserIndex) {
            UserInfo userInfo = accountInfo.userInfoList.get(accountInfo.currentUserIndex).userInfo;
            if (userInfo != null) {
                loginInfo.avatorUrl = userInfo.getAvatarURL();
            }
        }
        loginInfo.token = accountInfo.token;
        loginInfo.refreshToken = accountInfo.refreshToken;
        loginInfo.time = System.currentTimeMillis();
        return loginInfo;
    }

    @Override
    public String toString() {
        // Leaves out avatorUrl.
        return "[accountName" + accountName + ",time" + time + ",token" + token + ",refreshToken" + refreshToken + "]";
    }
}
