/*
 * Manages the single account-wide database "account.db", shared by all users, which holds login
 * state, login history and report records. A lazily built singleton serves cached ORMLite DAOs. On
 * a version change, onUpgrade keeps login data: it renames an old table, drops and recreates every
 * table, copies selected columns into the new LoginInfoBean table and drops the temporary copy.
 * All other rows are discarded.
 */
package com.qualatec.cloudcampus.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.google.common.collect.Maps;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.qualatec.cloudcampus.MainApplication;
import com.qualatec.cloudcampus.account.bean.AccountInfoBean;
import com.qualatec.cloudcampus.account.bean.LoginInfoBean;
import com.qualatec.cloudcampus.module.report.ReportInfoBean;

import java.sql.SQLException;
import java.util.Map;

import logging.core.Logger;

/**
 * 全局账号数据库
 */
@SuppressWarnings({"unchecked", "rawtypes", "unused"})
public class GlobalDatabaseHelper extends OrmLiteSqliteOpenHelper {

    private static final String TAG = GlobalDatabaseHelper.class.getSimpleName();

    // 数据库名
    private static final String DB_NAME = "account.db";

    // 数据库版本号
    private static final int DB_VERSION = 90;
    
    // Only this table's data survives onUpgrade; the tables in accountTables come back empty.
    private static Class[] loginTables = {
        LoginInfoBean.class      //登录状态表
    };

    private static Class[] accountTables = {
        AccountInfoBean.class,      // 登录历史表
        ReportInfoBean.class        // 上报信息表
    };
    
    // Volatile so the double-checked locking in getInstance publishes a fully built helper.
    private static volatile GlobalDatabaseHelper instance = null;

    private Map<String, Dao> daoCache = Maps.newHashMap();

    /**
     * 构造函数
     * 
     * @param context 应用Context
     */
    private GlobalDatabaseHelper(Context context) {
        // 数据库名，数据库版本号
        super(context, DB_NAME, null, DB_VERSION);
    }
    
    /** 单例 */
    public static GlobalDatabaseHelper getInstance(){
        // Built on first use; later calls return the same instance without taking the lock.
        if (instance == null) {
            synchronized (GlobalDatabaseHelper.class) {
                if (instance == null) {
                    instance = new GlobalDatabaseHelper(MainApplication.getInstance());
                }
            }
        }
        
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            for (Class tableClass : accountTables) {
                TableUtils.createTable(connectionSource, tableClass);
            }
            for (Class tableClass : loginTables) {
                TableUtils.createTable(connectionSource, tableClass);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource,
            int oldVersion, int newVersion) {
        try {
            Logger.d("onUpgrade from " + oldVersion + " to " + newVersion);
            // For an old version of 87 or higher, the existing LoginInfoBean table is renamed and
            // its five columns are copied back. Below 87, login data comes from the old
            // AccountInfoBean table, and only accountName, token and refreshToken are copied.
            if (oldVersion >= 87) { // 处理登录信息表变更
                Logger.d("alert _temp_LoginInfoBean table");
                // After the rename, dropTable finds no LoginInfoBean and ignores that because its
                // last argument is true, so the old rows survive the drop.
                database.execSQL("alter table LoginInfoBean rename to _temp_LoginInfoBean");
                Logger.d("drop all table and create new table");
                for (Class tableClass : accountTables) {
                    TableUtils.dropTable(connectionSource, tableClass, true);
                }
                for (Class tableClass : loginTables) {
                    TableUtils.dropTable(connectionSource, tableClass, true);
                }
                onCreate(database, connectionSource);
                Logger.d("insert _temp_LoginInfoBean table data");
                // Each column named here must exist in both the old table and the new layout.
                // Exceptions from execSQL are Android's runtime SQLException, which the
                // java.sql.SQLException handler below does not catch.
                database.execSQL("insert into LoginInfoBean(accountName, avatorUrl, time, token, refreshToken) select accountName, avatorUrl, time, token, refreshToken from _temp_LoginInfoBean");
                Logger.d("drop _temp_LoginInfoBean table");
                database.execSQL("drop table _temp_LoginInfoBean");
            } else {
                Logger.d("alert _temp_AccountInfoBean table");
                database.execSQL("alter table AccountInfoBean rename to _temp_AccountInfoBean");
                Logger.d("drop all table and create new table");
                for (Class tableClass : accountTables) {
                    TableUtils.dropTable(connectionSource, tableClass, true);
                }
                for (Class tableClass : loginTables) {
                    TableUtils.dropTable(connectionSource, tableClass, true);
                }
                onCreate(database, connectionSource);
                Logger.d("insert _temp_AccountInfoBean table data");
                // Columns missing from the old table, such as avatorUrl and time, get whatever
                // default the new LoginInfoBean table defines.
                database.execSQL("insert into LoginInfoBean(accountName, token, refreshToken) select accountName, token, refreshToken from _temp_AccountInfoBean");
                Logger.d("drop _temp_AccountInfoBean table");
                database.execSQL("drop table _temp_AccountInfoBean");
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public synchronized Dao getDao(Class clazz) throws SQLException {
        Dao dao = null;
        String className = clazz.getSimpleName();
        if (daoCache.containsKey(className)) {
            // Uses the same by-name DAO cache as the per-user helper; close empties it.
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
        daoCache.clear();
    }
    
    public Dao<AccountInfoBean, Long> getAccountInfoDao() throws SQLException {
        return getDao(AccountInfoBean.class);
    }
}
