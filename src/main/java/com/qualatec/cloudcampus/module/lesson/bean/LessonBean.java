/*
 * Caches one lesson plugin response per user in an ORMLite table keyed by user id. fromRsp stamps
 * a response with the current AccountManager user id, saveToDb upserts it, and loadFromDb reads
 * the row for whoever is the current user, so data saved under one account is not returned for
 * another. observeFromDb wraps that read in an Observable created anew for each subscriber, so
 * every subscription queries the database again. It emits one bean and completes, or signals an
 * error when no row exists.
 */
package com.qualatec.cloudcampus.module.lesson.bean;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.qualatec.cloudcampus.account.AccountManager;
import com.qualatec.cloudcampus.data.BaseDao;
import com.qualatec.cloudcampus.util.RxUtils;
import com.qualatec.thrift.plugin.GetLessonInfoPluginListRsp;

import logging.core.Logger;

import rx.Observable;
import rx.Subscriber;

@DatabaseTable(tableName = "LessonBean")
public class LessonBean {
    public static final String LESSON_KEY = "Lesson";

    /**
     * userId is the primary key, so each user has at most one row. createOrUpdate replaces that
     * user's previous response.
     */
    @DatabaseField(columnName = "userId", id = true)
    public long userId;

    @DatabaseField(columnName = "rsp", dataType = DataType.SERIALIZABLE)
    public GetLessonInfoPluginListRsp rsp;

    @Override
    public String toString() {
        return "[userId:" + userId + "rsp:" + rsp + "]";
    }

    public static LessonBean fromRsp(GetLessonInfoPluginListRsp rsp) {
        LessonBean lessonBean = new LessonBean();
        // The user id is read when the bean is built, not when it is saved, so the row belongs to
        // whoever was logged in at that moment.
        lessonBean.userId = AccountManager.getInstance().getUserId();
        lessonBean.rsp = rsp;

        return lessonBean;
    }

    public static void saveToDb(LessonBean bean) {
        // A null bean is ignored, so nothing is written.
        if(bean != null) {
            BaseDao<LessonBean, Long> dao = new BaseDao<>(LessonBean.class);
            dao.createOrUpdate(bean);
        }
    }

    public static LessonBean loadFromDb() {
        BaseDao<LessonBean, Long> dao = new BaseDao<>(LessonBean.class);

        return dao.queryForId(AccountManager.getInstance().getUserId());
    }

    //缓存的数据，可以多次获取
    public static Observable<LessonBean> observeFromDb() {
        return Observable.create(new Observable.OnSubscribe<LessonBean>() {
            @Override
            public void call(Subscriber<? super LessonBean> subscriber) {
                // The query runs on whatever thread subscribes, and the log line records that
                // thread's name.
                LessonBean lessonBean = loadFromDb();
                if (lessonBean != null) {
                    Logger.debug("getLessonListFromDB" + " in " + RxUtils.getThreadName());
                    subscriber.onNext(lessonBean);
                    subscriber.onCompleted();
                } else {
                    Logger.debug("getLessonListFromDB" + " error in " + RxUtils.getThreadName());
                    // A missing row is reported as an error rather than an empty completion, so
                    // subscribers must handle onError to fall back to other data.
                    subscriber.onError(new Throwable("db get null"));
                }
            }
        });
    }
}
