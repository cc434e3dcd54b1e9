/*
 * Caches the lesson plugin list response in one database row per user, keyed by userId and stored
 * as a serialized object. create stamps a response with the current user's id, save writes it, and
 * load reads back the row for whoever is logged in now.
 */
package com.qualatec.cloudcampus.module.lesson;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.qualatec.cloudcampus.account.AccountManager;
import com.qualatec.cloudcampus.data.DatabaseDao;
import com.qualatec.thrift.plugin.GetLessonInfoPluginListRsp;

import rx.Observable;

@DatabaseTable(tableName = "LessonBean")
public class LessonBean {

    public static final String LESSON_TAG = "Lesson";

    @DatabaseField(columnName = "userId", id = true)
    public long userId;

    @DatabaseField(columnName = "rsp", dataType = DataType.SERIALIZABLE)
    public GetLessonInfoPluginListRsp rsp;

    @Override
    public String toString() {
        return "[userId:" + userId + "rsp:" + rsp + "]";
    }

    public static LessonBean create(GetLessonInfoPluginListRsp rsp) {
        LessonBean lessonBean = new LessonBean();
        // The key is the user logged in at creation time, so load finds it only while that user is
        // still current.
        lessonBean.userId = AccountManager.getInstance().getUserId();
        lessonBean.rsp = rsp;
        return lessonBean;
    }

    public static void save(LessonBean data) {
        // A null bean is skipped without touching the database.
        if (data != null) {
            DatabaseDao<LessonBean> dao = new DatabaseDao<LessonBean>(LessonBean.class);
            dao.save(data);
        }
    }

    public static LessonBean load() {
        DatabaseDao<LessonBean> dao = new DatabaseDao<LessonBean>(LessonBean.class);
        // Returns whatever the DAO gives for the current user's id, so a user with no saved row
        // gets no cached response.
        LessonBean lessonBean = dao.queryForId(AccountManager.getInstance().getUserId());
        return lessonBean;
    }

    public static Observable<LessonBean> loadObservable() {
        // Wraps the load in LessonOnSubscribe so callers can subscribe to it instead of calling
        // load directly.
        return Observable.create(new LessonOnSubscribe());
    }
}
