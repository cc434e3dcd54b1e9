/*
 * Opens one SQLite database per user id, with the file named from the id, and hands out cached
 * ORMLite DAOs for the per-user tables. getCurrentHelper asks AccountManager for the logged-in
 * user and returns that user's helper, creating and remembering it on first use. With no login it
 * logs a stack trace and falls back to the helper for id 0. A new database file gets every table
 * in tableClasses; on a version change all of them are dropped and rebuilt, discarding per-user
 * data.
 */
package com.qualatec.cloudcampus.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.qualatec.cloudcampus.MainApplication;
import com.qualatec.cloudcampus.account.AccountManager;
import com.qualatec.cloudcampus.account.config.type.GroupBean;
import com.qualatec.cloudcampus.account.config.type.PersonBean;
import com.qualatec.cloudcampus.data.bean.CommonPageContextBean;
import com.qualatec.cloudcampus.data.bean.HiddenChatBean;
import com.qualatec.cloudcampus.module.behavior.bean.ChildPerformanceReportBean;
import com.qualatec.cloudcampus.module.feed.bean.AmusementBean;
import com.qualatec.cloudcampus.module.feed.bean.AmusementFeedBean;
import com.qualatec.cloudcampus.module.feed.bean.AmusementStaticsBean;
import com.qualatec.cloudcampus.module.feed.bean.FeedBean;
import com.qualatec.cloudcampus.module.feed.bean.FeedItemBean;
import com.qualatec.cloudcampus.module.feed.bean.GrowRecordBean;
import com.qualatec.cloudcampus.module.feed.classfeed.banner.bean.BannerBean;
import com.qualatec.cloudcampus.module.feed.classfeed.banner.bean.TopicCircleBean;
import com.qualatec.cloudcampus.module.feed.task.FeedTask;
import com.qualatec.cloudcampus.module.garden.CreditBean;
import com.qualatec.cloudcampus.module.garden.CreditRankBean;
import com.qualatec.cloudcampus.module.homework.HomeworkBean;
import com.qualatec.cloudcampus.module.lesson.bean.CourseModuleBean;
import com.qualatec.cloudcampus.module.lesson.bean.LessonBean;
import com.qualatec.cloudcampus.module.news.bean.NewsBean;
import com.qualatec.cloudcampus.module.news.bean.NewsCollectBean;
import com.qualatec.cloudcampus.module.news.bean.NewsTopBean;
import com.qualatec.cloudcampus.module.notice.UnifiedNoticeBean;
import com.qualatec.cloudcampus.module.plugin.MainPluginBean;
import com.qualatec.cloudcampus.module.profile.UserProfileBean;
import com.qualatec.cloudcampus.module.push.CountBean;
import com.qualatec.cloudcampus.module.score.ExamBean;
import com.qualatec.cloudcampus.module.splash.SplashBean;
import com.qualatec.cloudcampus.ui.address.bean.ContactsBean;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import logging.core.Logger;

/***
 * 账号数据库
 *
 */
@SuppressWarnings({"unchecked", "rawtypes", "unused"})
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

    // Every entity stored per user must be listed here. onCreate and onUpgrade create or drop only
    // these classes, so an entity left out has no table in a new database.
    private static Class[] tableClasses = new Class[] {
            MainPluginBean.class,		// 主页插件Bean
            FeedTask.class,              // Feed流任务
            FeedBean.class,				// Feed流记录
            CommonPageContextBean.class, // 公共分页bean
            GrowRecordBean.class,		 // 成长历程
            FeedItemBean.class,
            HomeworkBean.class,  //作业
            UnifiedNoticeBean.class,    // 统一消息中心
            ChildPerformanceReportBean.class,//学生课堂表现
            ExamBean.class,
            CountBean.class,
            AmusementBean.class,//娱乐圈bean
            AmusementStaticsBean.class,//娱乐圈統計bean
            AmusementFeedBean.class,//娱乐圈feed item bean
            PersonBean.class,
            CreditBean.class,
            HiddenChatBean.class,
            SplashBean.class,
            ContactsBean.class,//通讯录数据库Bean
            LessonBean.class,

            UserProfileBean.class,// 用户详情

            CreditRankBean.class,//云花园积分榜
            GroupBean.class,    // 群自己信息
            NewsBean.class,     //资讯
            NewsCollectBean.class,//资讯收藏
            
            BannerBean.class, //广告栏实体
            TopicCircleBean.class,//话题实体
            NewsTopBean.class,//云头条
            CourseModuleBean.class // 课程表模块实体

    };

    // 数据库版本号
    public static final int VERSION = 95;

    /** 单个数据库的文件名后缀*/
    private static final String DB_SUFFIX = "_info.db";

    private static final String TAG = DatabaseHelper.class.getSimpleName();

    // One helper per user id, filled by getHelper under the class lock. The shown code only adds
    // entries, so helpers for earlier users stay referenced.
    private static Map<Long, DatabaseHelper> helpers = new HashMap<Long, DatabaseHelper>();

    // Caches DAOs by simple class name for this database; close empties it.
    private Map<String, Dao> daoCache = new HashMap<String, Dao>();

    /**
     * 构造函数
     *
     * @param context 应用Context
     */
    private DatabaseHelper(Context context, String dbName, int version) {
        super(context, dbName, null, version);
    }

    // Example: user id 12345 opens the file "12345_info.db" at VERSION, and a later call with
    // 12345 returns the same helper. Synchronized so two threads cannot build two helpers for one
    // id.
    private static synchronized DatabaseHelper getHelper(long userId) {
        DatabaseHelper curHelper = helpers.get(userId);
        if (curHelper == null) {
            Logger.log("create " + userId + " database!!!");
            curHelper = new DatabaseHelper(MainApplication.getInstance(), userId + DB_SUFFIX, // 创建个体数据库
                VERSION);
            helpers.put(userId, curHelper);
        }
        return curHelper;
    }

    public static DatabaseHelper getInstance() {
        return getCurrentHelper();
    }

    public static DatabaseHelper getCurrentHelper() {
        DatabaseHelper curHelper = null;
        // A user id of 0 is treated like no login, so both cases share the fallback database.
        if (AccountManager.getInstance().isLogin() && AccountManager.getInstance().getUserId() != 0) {
            curHelper = DatabaseHelper.getHelper(AccountManager.getInstance().getUserId());
        } else {
            Logger.e( "no login! error for getHelper:" + Log.getStackTraceString(new Throwable()));
            // The fallback is the file "0_info.db", shared by every call made while logged out.
            curHelper = DatabaseHelper.getHelper(0);
        }
        return curHelper;
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            // The catch sits outside the loop, so a failure on one class leaves every later class
            // in the list without a table.
            for (Class table : tableClasses) {
                TableUtils.createTable(connectionSource, table);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource,
            int oldVersion, int newVersion) {
        try {
            for (Class table : tableClasses) {
                // The old version is ignored: every listed table is dropped, with errors ignored
                // for tables that do not exist, then recreated empty. Raising VERSION therefore
                // clears all per-user data on each device.
                TableUtils.dropTable(connectionSource, table, true);
            }
            onCreate(database, connectionSource);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public synchronized Dao getDao(Class clazz) throws SQLException {
        Dao dao = null;
        String className = clazz.getSimpleName();
        // The first DAO built for a class name is reused until close.
        if (daoCache.containsKey(className)) {
            dao = daoCache.get(className);
        }
        if (dao == null) {
            dao = super.getDao(clazz);
            daoCache.put(className, dao);
        }
        return dao;
    }

    @Override
    public void close() {
        super.close();
        // Clearing after the super close makes later getDao calls build fresh DAOs.
        daoCache.clear();
    }

    public Dao<FeedBean, Long> getFeedDao() throws SQLException{
        Dao<FeedBean, Long> dao = getDao( FeedBean.class);
        return dao;
    }

    public Dao<GrowRecordBean, Long> getGrowRecordDao() throws SQLException {
        return getDao( GrowRecordBean.class);
    }
    
    public Dao<FeedItemBean, Long> getStatisticsDao() throws SQLException {
        return getDao( FeedItemBean.class);
    }
    
    public Dao<AmusementBean, Long> getAmusementFeedDao() throws SQLException{
        // Builds the DAO for AmusementFeedBean; DataManager's getAmusements and deleteAmusements
        // reach that table through this method.
        Dao<AmusementBean, Long> dao = getDao(AmusementFeedBean.class);
        return dao;
    }
}
