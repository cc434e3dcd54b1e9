/*
 * Caches a profile response per user through ORMLite, with userId as the primary key and rsp as a
 * serialized column. create builds an instance in memory only. The private save upserts through
 * BaseDao, and the private findById reads a row back by key. fetchFromDb wraps findById in an Rx
 * Observable that emits the bean and then completes, or errors when no row exists.
 */
package com.qualatec.cloudcampus.module.profile;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.qualatec.cloudcampus.data.BaseDao;
import com.qualatec.thrift.cloudcampus.GetUserProfileInfoRsp;

import logging.core.Logger;

import rx.Observable;
import rx.Subscriber;

/**
 * 获取用户名片信息的类
 */
@DatabaseTable(tableName = "UserProfileBean")
public class UserProfileBean {
    public static final String PROFILE_TAG = "user_profile";
    /**
     * DataType.SERIALIZABLE stores the whole response object as Java-serialized bytes in a single
     * column.
     */
    @DatabaseField(columnName = "rsp", dataType = DataType.SERIALIZABLE)
    public GetUserProfileInfoRsp rsp;
    /**
     * id = true makes userId the primary key, so createOrUpdate in save replaces any earlier row
     * for the same user.
     */
    @DatabaseField(columnName = "userId", id = true)
    public long userId;

    /**
     * ORMLite needs this no-argument constructor to build instances when reading rows.
     */
    public UserProfileBean() {

    }

    @Override
    public String toString() {
        return "[userId = " + userId + ", rsp = {" + rsp + "}";
    }

    public static UserProfileBean create(long userId, GetUserProfileInfoRsp rsp) {
        UserProfileBean bean = new UserProfileBean();
        bean.userId = userId;
        bean.rsp = rsp;
        return bean;
    }

    private static void save(UserProfileBean bean) {
        if (bean != null) {
            BaseDao<UserProfileBean, Long> dao = new BaseDao<>(UserProfileBean.class);
            dao.createOrUpdate(bean);
        }
    }

    private static UserProfileBean findById(long useId) {
        BaseDao<UserProfileBean, Long> dao = new BaseDao<>(UserProfileBean.class);
        UserProfileBean result = dao.queryForId(useId);
        return result;
    }

    public static Observable<UserProfileBean> fetchFromDb(final long userId) {
        Observable<UserProfileBean> query = Observable.create(new Observable.OnSubscribe<UserProfileBean>() {

            @Override
            public void call(final Subscriber<? super UserProfileBean> subscriber) {
                // The lookup runs anew on every subscription, on the subscribing thread, since no
                // scheduler is set here.
                UserProfileBean bean = findById(userId);

                if (bean != null) {
                    Logger.debug("getUserProfileFromDB success: " + bean);
                    subscriber.onNext(bean);
                    subscriber.onCompleted();
                } else {
                    Logger.debug("getUserProfileFromDB error");
                    // A missing row is reported as an error rather than an empty completion, so
                    // subscribers must treat onError as a cache miss.
                    subscriber.onError(new Throwable("db get null"));
                }
            }
        });
        return query;
    }
}
