/*
 * Keeps the signed-in account in memory and in the local database, and tells registered observers
 * how each login attempt ends. A password login, a login by user id, a switch between users and a
 * completed registration all lead into onLoginSuccess or notifyLoginError. Those two notify every
 * observer and then unregister all of them, so each observer hears about one attempt only. All
 * current-user getters read the single accountInfo field. Logout and user switching clear the
 * per-user caches of other managers, so they see no data from the previous user.
 */
package com.qualatec.cloudcampus.account;

import android.database.Observable;
import android.text.TextUtils;

import com.j256.ormlite.dao.Dao;
import com.qualatec.base.helper.CacheHelper;
import com.qualatec.base.util.PasswordHasher;
import com.qualatec.common.util.StringUtils;
import com.qualatec.cloudcampus.MainApplication;
import com.qualatec.cloudcampus.account.bean.AccountInfoBean;
import com.qualatec.cloudcampus.account.bean.LoginInfoBean;
import com.qualatec.cloudcampus.account.bean.UserProfile;
import com.qualatec.cloudcampus.account.config.ConfigUpdateManager;
import com.qualatec.cloudcampus.account.config.type.AddressBookCache;
import com.qualatec.cloudcampus.account.config.type.ClassInfoManager;
import com.qualatec.cloudcampus.data.GlobalDatabaseHelper;
import com.qualatec.cloudcampus.image.ImageLoaderUtils;
import com.qualatec.cloudcampus.module.chat.ChatManager;
import com.qualatec.cloudcampus.module.feed.task.FeedTaskManager;
import com.qualatec.cloudcampus.module.push.CountBean;
import com.qualatec.cloudcampus.module.push.PushManager;
import com.qualatec.cloudcampus.net.NetworkManager;
import com.qualatec.cloudcampus.net.request.RequestException;
import com.qualatec.cloudcampus.util.RegexUtils;
import com.qualatec.thrift.cloudcampus.LoginRsp;
import com.qualatec.thrift.cloudcampus.RegisterUserRsp;
import com.qualatec.thrift.cloudcampus.SwitchUserRsp;
import com.qualatec.thrift.cloudcampus.UserInfo;
import com.qualatec.thrift.cloudcampus.UserRole;
import com.qualatec.thrift.common.ResultCode;
import com.qualatec.twlogin.TWLoginManager;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import logging.core.Logger;
import rx.functions.Action1;

public class AccountManager extends Observable<AccountObserver> {
    private static final String TAG = AccountManager.class.getSimpleName();
    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly built
     * instance to another thread.
     */
    private static volatile AccountManager instance = null;
    /**
     * The signed-in account held in memory. It is null before the first load, after a failed login
     * and after logout; getters then return empty values, 0 or null.
     */
    private AccountInfoBean accountInfo = null;

    private AccountManager() {
    }

    public static AccountManager getInstance() {
        if (instance == null) {
            synchronized (AccountManager.class) {
                if (instance == null) {
                    instance = new AccountManager();
                }
            }
        }
        return instance;
    }

    /**
     * 是否登录
     */
    public boolean isLogin() {
        // Once loaded, the in-memory flag is the answer and the database is not read again.
        if (accountInfo != null) {
            return accountInfo.isLogin;
        }

        AccountInfoBean accountInfoBean = null;
        try {
            // Takes the first stored account row flagged as logged in and keeps it in memory, so
            // later calls and getters avoid the database.
            List<AccountInfoBean> accountInfoBeans = GlobalDatabaseHelper.getInstance().getAccountInfoDao().queryForEq("isLogin", true);
            if (StringUtils.isNotEmpty(accountInfoBeans)) {
                accountInfoBean = accountInfoBeans.get(0);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        if (accountInfoBean != null) {
            setAccountInfo(accountInfoBean);
            return accountInfoBean.isLogin;
        }
        return false;
    }

    public void login(AccountObserver observer, String accountName, String password, String reserve1, String deviceId, String deviceName) {
        // android.database.Observable rejects a null observer or one already registered. The
        // unregisterAll at the end of each attempt lets the same observer register again for the
        // next one.
        registerObserver(observer);
        doLogin(accountName, password, reserve1, deviceId, deviceName);
    }

    private void doLogin(final String accountName, final String password, final String reserve1, final String deviceId, final String deviceName) {
        final long startTime = System.currentTimeMillis();
        Logger.debug("start login at " + startTime);
        // The password goes out only as PasswordHasher.hash(password); the plain text is never
        // passed to the request.
        NetworkManager.getInstance().sendStringsRequest(new NetworkManager.ResponseCallback<LoginRsp>() {
            @Override
            public void onSuccess(LoginRsp response) {
                Logger.info("login success");
                Logger.warn("notifyLoginSuccess Login cost " + (System.currentTimeMillis() - startTime));
                onLoginSuccess(response);
            }

            @Override
            public void onError(String errorMessage, int errorCode) {
                Logger.error("login error:" + errorMessage + "," + errorCode);
                notifyLoginError(errorMessage, errorCode);
                // Clears in-memory state after a failed request, so isLogin() then falls back to
                // the database.
                setAccountInfo(null);
            }
        }, accountName, PasswordHasher.hash(password),
                reserve1, deviceId, deviceName);
    }

    public void loginByAccountId(AccountObserver observer, long userId){
        registerObserver(observer);
        final long startTime = System.currentTimeMillis();
        Logger.debug("start login at " + startTime);
        // Subscribes with separate success and error actions; both lead to the same notify paths
        // as the password login.
        NetworkManager.getInstance().login(userId).subscribe(new Action1<LoginRsp>() {
                                                                 @Override
                                                                 public void call(LoginRsp loginRsp) {
                                                                     Logger.info("szyxy login success");
                                                                     Logger.warn("notifyLoginSuccess szyxy Login cost " + (System.currentTimeMillis() - startTime));
                                                                     onLoginSuccess(loginRsp);
                                                                 }
                                                             }
                , new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // A RequestException carries a server error code. Any other throwable is
                        // reported with RetCode_Error and its own message.
                        if (throwable instanceof RequestException) {
                            RequestException rE = (RequestException) throwable;
                            String errorMessage = rE.getMessage();
                            int errorCode = rE.getErrorCode();
                            Logger.error("szyxy login error, msg: " + throwable.getMessage() + "" + errorCode);
                            notifyLoginError(errorMessage, errorCode);
                            setAccountInfo(null);
                        } else {
                            notifyLoginError(throwable.getMessage(), ResultCode.RetCode_Error.getValue());
                            setAccountInfo(null);
                        }
                    }
                });
    }

    private void onLoginSuccess(LoginRsp loginRsp) {
        if (loginRsp != null) {
            // A response counts as a login only if fromLoginRsp yields an account with a current
            // user. Otherwise observers get RetCode_Error, and a null response gets
            // RetCode_PkgDecError.
            AccountInfoBean result = AccountInfoBean.fromLoginRsp(loginRsp);
            if (result != null && result.hasCurrentUser()) {
                if (loginRsp.isRRT) {
                    // Caches the response's isRRT flag through CacheHelper.
                    CacheHelper.put(MainApplication.getInstance(), "", true);
                } else {
                    CacheHelper.put(MainApplication.getInstance(), "", false);
                }
                // Order matters. The merge save keeps locally stored per-user configs.
                // setAccountInfo must come before onLoginFinished, because that method reads the
                // role and avatar from accountInfo.
                saveAccountInfo(result, false);
                setAccountInfo(result);
                saveLoginInfo(result);
                onLoginFinished(loginRsp.isFirstLogin);
            } else {
                notifyLoginError("", ResultCode.RetCode_Error.getValue());
            }
        } else {
            notifyLoginError("", ResultCode.RetCode_PkgDecError.getValue());
        }
    }

    /**
     * 退出
     */
    public void logout() {
        // Does nothing when no account is in memory. Otherwise it blanks both tokens and sets
        // isLogin false before saving, so isLogin() will not find this row as logged in
        // afterwards.
        if (accountInfo != null) {
            accountInfo.isLogin = false;
            accountInfo.token = "";
            accountInfo.refreshToken = "";
            // Saved from memory with no merge, then written to login history with the cleared
            // state.
            saveAccountInfo(accountInfo, true);
            saveLoginInfo(accountInfo);
            setAccountInfo(null);
            // 清除通讯录缓存
            AddressBookCache.getInstance().clearCache();
            // 清除班级信息缓存
            ClassInfoManager.getInstance().clearCache();
            ChatManager.getInstance().clearSync();
            // Push registration is called again after the account is cleared from memory.
            PushManager.getInstance().register();
            // 清除所有请求
            NetworkManager.getInstance().cancelPendingRequests();
            // 清除推送数量
            CountBean.clearCache();

            TWLoginManager.logout();
        }
    }

    /* ======================================================================================================================> 多用户*/
    /*-------------------------------------------------------------AccountInfoBean-----------------------------------------------------------*/
    /* ======================================================================================================================> 当前用户AccountInfoBean*/

    /**
     * 获取accountInfo
     */
    public AccountInfoBean getAccountInfo() {
        return accountInfo;
    }

    /**
     * Same value as getAccountInfo().
     */
    public AccountInfoBean getAccount() {
        return accountInfo;
    }

    private void setAccountInfo(AccountInfoBean accountInfoBean) {
        this.accountInfo = accountInfoBean;
    }

    /**
     * 保存登录信息
     */
    private void saveLoginInfo(AccountInfoBean accountInfoBean) {
        if (accountInfoBean != null) {
            // History rows are written with createOrUpdate, so logging in again with the same
            // account updates its row instead of adding another.
            LoginInfoBean loginInfoBean = LoginInfoBean.fromAccountInfo(accountInfoBean);

            try {
                Dao<LoginInfoBean, String> dao = GlobalDatabaseHelper.getInstance().getDao(LoginInfoBean.class);
                dao.createOrUpdate(loginInfoBean);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * 将当前账号信息保存到数据库
     */
    public void refreshAccountInfo() {
        // Passes fromMemory true, so the in-memory bean overwrites the stored row without merging.
        saveAccountInfo(getAccountInfo(), true);
    }


    /**
     * 保存AccountInfoBean
     *
     * @param fromMemory      true从内存中保存，false 从数据库中拿出信息之后做合并，然后保存
     */
    private boolean saveAccountInfo(AccountInfoBean accountInfoBean, boolean fromMemory) {
        if (accountInfoBean != null) {
            try {
                if (!fromMemory) {
                    //合并缓存与传入的值
                    final Dao<AccountInfoBean, Long> accountInfoDao = GlobalDatabaseHelper.getInstance()
                            .getAccountInfoDao();

                    // The stored row for the same accountId supplies per-user data that the login
                    // response lacks.
                    AccountInfoBean accountInfoCache = accountInfoDao.queryForId(accountInfoBean.accountId);

                    if (accountInfoCache != null) {
                        List<UserProfile> userInfoCaches = accountInfoCache.userInfoList;
                        // Profiles are matched by userId, and each cached profile copies into its
                        // first match only. Example: cached users 7 and 9 with incoming users 9
                        // and 12. User 9 takes the cached class infos, exam configs and report
                        // config, while user 12 keeps what the response gave.
                        for (UserProfile cache : userInfoCaches) {
                            for (UserProfile info : accountInfoBean.userInfoList) {
                                if (cache.userInfo.getUserId() == info.userInfo.getUserId()) {
                                    info.classInfos = cache.classInfos;
                                    info.examConfigs = cache.examConfigs;
                                    info.reportConfig = cache.reportConfig;
                                    break;
                                }
                            }
                        }
                    }
                }

                Logger.info("save AccountInfoBean:" + accountInfoBean);
                GlobalDatabaseHelper.getInstance().getAccountInfoDao().createOrUpdate(accountInfoBean);
                return true;
            } catch (SQLException e) {
                e.printStackTrace();
                Logger.error("save AccountInfoBean error");
            }
        }
        return false;
    }

    /* ======================================================================================================================> Notify Observer*/

    /**
     * 通知登陆失败
     */
    private void notifyLoginError(String errorMessage, int errorCode) {
        // Every registered observer is told, then all are dropped. Observers are therefore
        // one-shot, and a new attempt needs a new registerObserver call.
        for (AccountObserver accountObserver : mObservers) {
            accountObserver.onFailure(errorMessage, errorCode);
        }
        unregisterAll();
    }

    /**
     * 通知登陆完成
     */
    private void onLoginFinished(boolean isFirstLogin) {

        // Observers are told before the follow-up work below, so their callbacks run while config
        // refresh, chat login and push registration have not started yet.
        for (AccountObserver accountObserver : mObservers) {
            accountObserver.onSuccess(isFirstLogin);
        }
        unregisterAll();
        /*登录成功后拉去一次配置表*/
        if (!getInstance().isVisitor()) {
            ConfigUpdateManager.getInstance().refreshAll();
            /*聊天登录*/
            ChatManager.getInstance().loginCurrentUser();
        }

        /*向服务端注册push token*/
        PushManager.getInstance().register();

        // 更新头像，预加载图片
        if (StringUtils.isNotEmpty(getAvatarUrl())) {
            // Preloading is skipped when there is no current user or the avatar URL is empty.
            ImageLoaderUtils.preloadImage(getAvatarUrl());
        }
    }

    /* ======================================================================================================================> 当前用户 UserProfile 、UserInfo、导航栏*/
    /*-------------------------------------------------------------UserProfile、UserInfo-----------------------------------------------------------*/

    public void switchUser(AccountObserver observer, long userId) {
        // The same observer contract as login applies. Success and failure both end with the
        // observers unregistered.
        registerObserver(observer);
        NetworkManager.getInstance().switchUser(new NetworkManager.ResponseCallback<SwitchUserRsp>() {
            @Override
            public void onSuccess(SwitchUserRsp response) {
                Logger.debug("response: userId=" + response.getUserId());
                // The user id from the server must already be in the local userInfoList. If it is
                // missing, or no account is in memory, the switch is reported as an error and
                // accountInfo is not touched. This is also why accountInfo is non-null on the
                // success path below.
                UserProfile userInfoBean = getUserInfoBean(response.getUserId());
                if (userInfoBean != null) {
                    setCurrentUser(userInfoBean);
                    // The new tokens replace the old ones; a null refresh token is stored as an
                    // empty string.
                    accountInfo.refreshToken = response.getRefreshToken() == null ? "" : response.getRefreshToken();
                    accountInfo.token = response.getToken();
                    saveAccountInfo(accountInfo, true);
                    // 重置页面
                    AddressBookCache.getInstance().clearCache();
                    ClassInfoManager.getInstance().clearCache();
                    ChatManager.getInstance().clearSync();
                    FeedTaskManager.getInstance().clearSubscriptions();
                    CountBean.clearCache();
                    // false because switching user is never reported as a first login.
                    onLoginFinished(false);
                } else {
                    Logger.error("error for get userForIds");
                    notifyLoginError("error for system", ResultCode.RetCode_Error.getValue());
                }
            }

            @Override
            public void onError(String errorMessage, int errorCode) {
                notifyLoginError(errorMessage, errorCode);
            }
        }, userId);
    }


    public List<LoginInfoBean> getLoginHistory() {
        List<LoginInfoBean> result = null;
        try {
            Dao<LoginInfoBean, String> dao = GlobalDatabaseHelper.getInstance().getDao(LoginInfoBean.class);
            // Newest first: ORMLite's orderBy with false sorts the time column descending. The
            // result is null if the query fails.
            result = dao.queryBuilder().orderBy("time", false).query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return result;
    }

    public String getToken() {
        return accountInfo != null ? accountInfo.token : "";
    }

    public String getRefreshToken() {
        return accountInfo != null ? accountInfo.refreshToken : "";
    }

    public String getAccountName() {
        return accountInfo != null ? accountInfo.accountName : "";
    }

    public long getAccountId() {
        // Read from the current user's UserInfo, not from the bean's own accountId field. It is 0
        // when there is no current user.
        return getCurrentUserInfo() != null ? getCurrentUserInfo().getAccountId() : 0;
    }

    public String getCustomId() {
        UserInfo userInfo = getCurrentUserInfo();
        return StringUtils.isNotEmpty(userInfo) ? userInfo.customId : "";
    }

    public UserProfile getCurrentUserInfoBean() {
        if (accountInfo != null) {
            // currentUserIndex must be a valid index into userInfoList; there is no bounds check
            // here.
            return accountInfo.userInfoList.get(accountInfo.currentUserIndex);
        }
        return null;
    }

    public UserInfo getCurrentUserInfo() {
        return getCurrentUserInfoBean() != null ? getCurrentUserInfoBean().userInfo : null;
    }

    public UserInfo getUserInfo() {
        return getCurrentUserInfo();
    }

    public long getUserId() {
        return getCurrentUserInfo() != null ? getCurrentUserInfo().getUserId() : 0;
    }

    public long getCurrentUserId() {
        return getUserId();
    }

    public String getNickName() {
        // Unlike the other string getters, this returns null rather than "" when there is no
        // current user.
        return getCurrentUserInfo() != null ? getCurrentUserInfo().getNickName() : null;
    }

    public String getAvatarUrl() {
        return getCurrentUserInfo() != null ? getCurrentUserInfo().getAvatarURL() : "";
    }

    /**
     * 如果url为空，则不设置
     */
    public void setAvatarUrl(String avatarUrl) {
        // Only a non-empty URL is applied, and the change is saved to the database at once.
        if (!TextUtils.isEmpty(avatarUrl) && getCurrentUserInfo() != null) {
            getCurrentUserInfo().setAvatarURL(avatarUrl);
            saveAccountInfo(accountInfo, true);
        }
    }

    public UserRole getRole() {
        return getCurrentUserInfo() != null ? getCurrentUserInfo().getRole() : null;
    }

    public UserRole getUserRole() {
        return getRole();
    }

    /** Teachers and school managers see the statistics pages. */
    public boolean canViewStatistics() {
        return isTeacher() || isManager();
    }

    /**
     *  获取身份标签
     */
    public String getIdentityTag(){
        // Parent, teacher, staff and school manager roles each get their own branch. Any other
        // role, or no current user, gives null.
        UserRole role = getRole();
        if (UserRole.Parent.equals(role)) {//家长
            return "";
        } else if (UserRole.Teacher.equals(role)) {//老师
            return "";
        } else if (UserRole.Staff.equals(role) || UserRole.SchoolManager.equals(role)) {//校管与员工
            return "";
        }
        return null;
    }

    public UserProfile getUserInfoBean(long userId) {
        if (accountInfo != null && StringUtils.isNotEmpty(accountInfo.userInfoList)) {
            for (UserProfile userInfoBean : accountInfo.userInfoList) {
                // Returns the first profile with this userId, or null if there is none or no
                // account is loaded.
                if (userInfoBean.userInfo.userId == userId) {
                    return userInfoBean;
                }
            }
        }
        return null;
    }

    public List<UserProfile> getUserInfoBeanList() {
        if (accountInfo != null && StringUtils.isNotEmpty(accountInfo.userInfoList)) {
            // A new list is returned, so callers can change it without changing accountInfo's
            // list; the profile objects are still shared.
            List<UserProfile> result = new ArrayList<>(accountInfo.userInfoList);
            return result;
        }
        return null;
    }

    public void setCurrentUser(UserProfile userProfile) {
        if (accountInfo != null && StringUtils.isNotEmpty(accountInfo.userInfoList)) {
            // indexOf compares with equals, so the profile must be an element of userInfoList;
            // otherwise the index becomes -1.
            accountInfo.currentUserIndex = accountInfo.userInfoList.indexOf(userProfile);
        }
    }

    public boolean isStudent() {
        UserInfo userInfo = getCurrentUserInfo();
        // All role checks return false when there is no current user.
        return !StringUtils.isEmpty(userInfo) && userInfo.role == UserRole.Student;
    }

    public boolean isParent() {
        UserInfo userInfo = getCurrentUserInfo();
        return !StringUtils.isEmpty(userInfo) && userInfo.role == UserRole.Parent;
    }

    public boolean isTeacher() {
        UserInfo userInfo = getCurrentUserInfo();
        return !StringUtils.isEmpty(userInfo) && userInfo.role == UserRole.Teacher;
    }

    public boolean isManager() {
        UserInfo userInfo = getCurrentUserInfo();
        return !StringUtils.isEmpty(userInfo) && (userInfo.role == UserRole.SchoolManager || userInfo.role == UserRole.Staff);
    }

    public boolean isVisitor() {
        // The visitor check has the same null handling as the others, written with getRole().
        return getRole() != null ? getRole().equals(UserRole.Visitor) : false;
    }

    public boolean hasMobilePhone() {
        UserInfo userInfo = getCurrentUserInfo();
        return StringUtils.isNotEmpty(userInfo) && StringUtils.isNotEmpty(userInfo.getMobilePhone());
    }

    public boolean hasCustomId() {
        UserInfo userInfo = getCurrentUserInfo();
        return StringUtils.isNotEmpty(userInfo) && StringUtils.isNotEmpty(userInfo.getCustomId());
    }

    /**
     * 修改customId；如果登录名不是手机号，同时修改accountName
     */
    public void setAccountName(String accountName) {
        if (accountInfo != null) {
            for (UserProfile userProfile : accountInfo.userInfoList) {
                // The phone-number test reads accountInfo.accountName, which changes only after
                // the loop, so every profile gets the same decision. Example: with account name
                // "alice01", each profile's accountName and customId become the new value, and so
                // does the account's name. With a phone number as account name, only customId
                // changes.
                if (!RegexUtils.isPhoneNumber(getAccountName())) {
                    userProfile.userInfo.accountName = accountName;
                }
                userProfile.userInfo.customId = accountName;
            }
            if (!RegexUtils.isPhoneNumber(getAccountName())) {
                accountInfo.accountName = accountName;
            }
            saveAccountInfo(getAccountInfo(), true);
        }
    }

    /**
     * 修改mobilePhone；如果登录名是手机号，同时修改accountName
     */
    public void updateContactAccount(String accountName) {
        if (accountInfo != null) {
            for (UserProfile userProfile : accountInfo.userInfoList) {
                // The loop stops at the first empty profile or UserInfo, and profiles after it are
                // left unchanged.
                if (StringUtils.isEmpty(userProfile) || StringUtils.isEmpty(userProfile.userInfo)) {
                    break;
                }
                // The mirror of setAccountName. Account names change only when the current login
                // name is a phone number, while mobilePhone is always updated.
                if (RegexUtils.isPhoneNumber(getAccountName())) {
                    userProfile.userInfo.accountName = accountName;
                }

                userProfile.userInfo.mobilePhone = accountName;
            }
            if (RegexUtils.isPhoneNumber(getAccountName())) {
                accountInfo.accountName = accountName;
            }
            saveAccountInfo(getAccountInfo(), true);
        }
    }

    public void setPhoneNumber(String phoneNumber) {
        // Same as updateContactAccount.
        updateContactAccount(phoneNumber);
    }

    /**
     * 注册成功后直接用注册结果完成登录
     */
    public void registerUser(RegisterUserRsp registerUserRsp, AccountObserver observer) {
        registerObserver(observer);
        // Wraps the register response's tokens and user list in a LoginRsp, so registration reuses
        // the whole login success path.
        LoginRsp loginRsp = new LoginRsp(registerUserRsp.getToken(), registerUserRsp.getRefresh_token(), registerUserRsp.getUserInfoList());
        // The first user in the list becomes the login user, so the register response must contain
        // at least one user.
        loginRsp.setLoginUserId(loginRsp.getUserInfoList().get(0).getUserId());
        onLoginSuccess(loginRsp);
    }

}
