/*
 * Process-wide singleton over the per-user database that reads and writes main-page plugins, feeds
 * and amusement entries, and offers generic save, delete, page and count calls that take the
 * entity class at run time. Each call asks DatabaseHelper for the current user's helper again, so
 * results follow the logged-in account. Failures are printed and turned into a default: null for
 * lists and single plugins, 0 for counts, and nothing for writes. The shared instance is raw, so
 * the generic methods accept whatever class is passed.
 */
package com.qualatec.cloudcampus.data;

import com.j256.ormlite.dao.Dao;
import com.qualatec.cloudcampus.module.feed.bean.AmusementBean;
import com.qualatec.cloudcampus.module.feed.bean.FeedBean;
import com.qualatec.cloudcampus.module.plugin.MainPluginBean;
import com.qualatec.thrift.plugin.PluginCountType;

import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * 用户数据请求管理
 *
 */
@SuppressWarnings({"unchecked", "rawtypes"})
public class DataManager <T>{
    // Volatile so the double-checked locking in getInstance publishes a fully built instance to
    // other threads.
    private static volatile DataManager instance = null;

    private DataManager() {
    }

    public static DataManager getInstance() {
        if (instance == null) {
            synchronized (DataManager.class) {
                if (instance == null) {
                    instance = new DataManager();
                }
            }
        }
        return instance;
    }

    public List<MainPluginBean> getPlugins() {
        List<MainPluginBean> plugins = null;
        try {
            // Plugins come back in ascending "index" order, or as null rather than an empty list
            // on failure.
            plugins = DatabaseHelper.getCurrentHelper().getDao(MainPluginBean.class).queryBuilder().orderBy("index",
                    true).query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return plugins;
    }

    public MainPluginBean getPlugin(String key) {
        MainPluginBean result = null;
        try {
            result = queryPlugin(key);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return result;
    }

    // Synchronized so two concurrent saves cannot interleave their delete-all and re-insert steps.
    // Old rows are removed first, then each plugin is written on its own outside any batch. An
    // exception stops the loop and leaves only the plugins written so far.
    public synchronized void savePlugins(List<MainPluginBean> plugins) {
        try {
            Dao<MainPluginBean, Long> dao = DatabaseHelper.getCurrentHelper().getDao(MainPluginBean.class);
            dao.delete(dao.queryForAll());
            for (MainPluginBean plugin : plugins) {
                DatabaseHelper.getCurrentHelper().getDao(MainPluginBean.class).createOrUpdate(plugin);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void updatePluginCount(String key, String count, long time) {
        try {
            MainPluginBean pluginDb = queryPlugin(key);
            if (pluginDb != null) {
            	if (pluginDb.plugin.isSetCount()) {
            		pluginDb.plugin.getCount().setContent(count);
            		// A time of 0 keeps the stored time and replaces only the content.
            		if (time != 0) {
            			pluginDb.plugin.getCount().time = time;
            		}
            	}
                // The row is written back even when the plugin has no count, in which case nothing
                // in it changed.
                DatabaseHelper.getCurrentHelper().getDao(MainPluginBean.class).update(pluginDb);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void resetPluginCount(String key) {
        try {
            MainPluginBean pluginDb = queryPlugin(key);
            if (pluginDb != null) {// 根据插件类型判断如何更新count数据
            	if (pluginDb.plugin.isSetCount()) {
            		// Numeric counters reset to "0"; any other count type is cleared by switching
            		// it to CountType_Null. Unlike updatePluginCount, the row is written only when
            		// a count exists.
            		if (pluginDb.plugin.getCount().getType() == PluginCountType.CountType_Num) {
                        pluginDb.plugin.getCount().setValue("0");
                    } else {
                        pluginDb.plugin.getCount().setType(PluginCountType.CountType_Null);
                    }
            		DatabaseHelper.getCurrentHelper().getDao(MainPluginBean.class).update(pluginDb);
            	}
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    private MainPluginBean queryPlugin(String key) throws SQLException {
        // Returns the first row whose "key" column equals key, or null when none match.
        return (MainPluginBean) DatabaseHelper.getCurrentHelper().getDao(MainPluginBean.class).queryBuilder().where()
                .eq("key", key).queryForFirst();
    }

    public List<FeedBean> getFeeds() {
        List<FeedBean> feeds = null;
        try {
            feeds = DatabaseHelper.getCurrentHelper().getFeedDao().queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return feeds;
    }

    public List<AmusementBean> getAmusements(long feedId) {
        List<AmusementBean> amusements = null;
        try {
            amusements = DatabaseHelper.getCurrentHelper().getAmusementFeedDao().queryBuilder()
                    .where().eq("isFake", false).and().eq("amusementId", feedId).query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return amusements;
    }

    public List<FeedBean> getFeedsPage(long offset, long length) {
        List<FeedBean> feeds = null;
        try {
            // Newest first by "time". Example: offset 20 and length 10 give the 21st to 30th
            // newest feeds.
            feeds = DatabaseHelper.getCurrentHelper().getFeedDao().queryBuilder().orderBy("time",
                    false).offset(offset).limit(length).query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return feeds;
    }

    public int countFeeds() {
        int count = 0;
        try {
            count = (int) DatabaseHelper.getCurrentHelper().getFeedDao().countOf();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return count;
    }

    public void saveFeeds(final List<FeedBean> feeds) {
        try {
            // All feeds are inserted or updated inside one batch task; the first failure ends the
            // loop and is only printed.
            DatabaseHelper.getCurrentHelper().getFeedDao().callBatchTasks(new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    for (FeedBean feed : feeds) {
                        DatabaseHelper.getCurrentHelper().getFeedDao().createOrUpdate(feed);
                    }
                    return null;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void deleteFeeds() {
        try {
            // Reads the whole feed table through getFeeds, then deletes that list.
            DatabaseHelper.getCurrentHelper().getFeedDao().delete(getFeeds());
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void deleteAmusements(long feedId) {
        try {
            DatabaseHelper.getCurrentHelper().getAmusementFeedDao().delete(getAmusements(feedId));
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void saveAll(final List<T> items, Class type) {
        try {
            // getDao turns a null DAO into a SQLException, so that case is printed like any other
            // database failure.
            final Dao<T, Long> dao = getDao(type);
            dao.callBatchTasks(new Callable() {
                @Override
                public Object call() throws Exception {
                    for (T item : items) {
                        dao.createOrUpdate(item);
                    }
                    return null;
                }
            });
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int deleteAll(Class type) {
        int count = 0;
        try {
            Dao<T, Long> dao = getDao(type);
            // Returns the number of rows removed, or 0 on failure.
            count = dao.delete(dao.queryForAll());
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return count;
    }

    public List queryPage(Class type, String orderByColumn, long startIndex, long length) {
        List<T> bodys = null;
        try {
            Dao<T, Long> dao = getDao(type);
            // Descending by orderByColumn, skipping startIndex rows and returning up to length
            // rows; null on failure.
            bodys = dao.queryBuilder().orderBy(orderByColumn, false).offset(startIndex)
                    .limit(length).query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return bodys;
    }

    public int count(Class type) {
        int count = 0;
        try {
            Dao<T, Long> dao = getDao(type);
            count = (int) dao.countOf();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return count;
    }

    // Throws instead of returning null, so the callers' try blocks treat a missing DAO as a
    // database error.
    public Dao getDao(Class type) throws SQLException {
        Dao dao = DatabaseHelper.getCurrentHelper().getDao(type);
        if (dao == null) {
            throw new SQLException("获取数据库对象为空");
        }
        return dao;
    }
}
