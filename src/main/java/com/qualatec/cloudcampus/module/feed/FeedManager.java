/*
 * Listens on the default EventBus for feed task results and feed deletions, and reconciles the
 * local ORMLite tables with them. When a post succeeds, the placeholder ("fake") row stored under
 * the task's fakeId is replaced by the server's feed in the FeedBean and GrowRecordBean tables, or
 * is simply deleted from AmusementFeedBean for amusement posts. A failure or error marks the
 * placeholder as failed and retryable. After changes it posts FeedPublishedEvent or
 * FeedUpdatedEvent so lists can reload. Registration happens in the private constructor, so the
 * handlers run only once getInstance has been called.
 */
package com.qualatec.cloudcampus.module.feed;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.qualatec.common.util.StringUtils;
import com.qualatec.cloudcampus.account.AccountManager;
import com.qualatec.cloudcampus.event.FeedDeletedEvent;
import com.qualatec.cloudcampus.event.FeedPublishedEvent;
import com.qualatec.cloudcampus.event.FeedTaskResultEvent;
import com.qualatec.cloudcampus.event.FeedUpdatedEvent;
import com.qualatec.cloudcampus.data.DatabaseHelper;
import com.qualatec.cloudcampus.module.feed.bean.AmusementFeedBean;
import com.qualatec.cloudcampus.module.feed.bean.FeedBean;
import com.qualatec.cloudcampus.module.feed.bean.GrowRecordBean;
import com.qualatec.cloudcampus.module.feed.task.FeedTask;
import com.qualatec.thrift.cloudcampus.Feed;
import com.qualatec.thrift.cloudcampus.PostFeedRsp;

import java.sql.SQLException;

import logging.core.Logger;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;

/**
 * 用户发送feed
 */
public class FeedManager {
    private static final String TAG = FeedManager.class.getSimpleName();

    /**
     * Volatile so that the second null check in getInstance sees a fully constructed instance.
     */
    private static volatile FeedManager instance = null;

    public static FeedManager getInstance() {
        if (instance == null) {
            synchronized (AccountManager.class) {
                if (instance == null) {
                    instance = new FeedManager();
                }
            }
        }
        return instance;
    }

    private FeedManager() {
        // Register the EventHandler instance for subscribe:
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Runs on the main thread, where the feed list saves its pages in a batch: a save from another
     * thread takes ORMLite's DAO lock and the connection in the opposite order and can deadlock
     * with it. Status 1 is success, 2 is failure and 3 is error; other values are
     * ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBackgroundThread(FeedTaskResultEvent event) {
        Logger.log("get postfeed result:" + event);
        if (event.status == 1) {// 发送成功
            Logger.log("send feed success");
            PostFeedRsp rsp = event.rsp;
            if (rsp != null) {
                // Id under which the local placeholder row was stored when the task was created.
                long fakeId = event.task.fakeId;

                Feed feed = rsp.feed;
                if (feed != null) {
                    // An amusementId of 0 marks an ordinary feed, which lives in both the feed and
                    // grow-record tables. For an amusement post, only the placeholder is removed
                    // and the server's feed is not stored here.
                    if (event.task.amusementId == 0) {
                        saveFeedReplacingFake(fakeId, feed);
                        saveGrowRecordReplacingFake(fakeId, feed);
                    } else {
                        deleteAmusementFake(fakeId);
                    }
                    // A refresh is posted only when both the response and its feed are non-null.
                    postRefreshEvent();
                }
            }
        } else if (event.status == 2) {
            Logger.log("发送feed失败");
            onFeedSendFailed(event.task);
        } else if (event.status == 3) {
            Logger.log("发送feed错误");
            onFeedSendError(event.task);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBackgroundThread(FeedDeletedEvent event) {
        Logger.log("onEventBackgroundThread: " + event.feedId);
        try {
            // allFake wipes every placeholder. In the amusement table the wipe is limited to rows
            // with feedType 0.
            if(event.allFake){
                // 删除所有的fake Feed
                DeleteBuilder<FeedBean, String> db = DatabaseHelper.getCurrentHelper().getDao(FeedBean.class).deleteBuilder();
                db.where().eq("isFake", true);
                db.delete();

                DeleteBuilder<GrowRecordBean, String> db1 = DatabaseHelper.getCurrentHelper().getDao(GrowRecordBean.class).deleteBuilder();
                db1.where().eq("isFake", true);
                db1.delete();

                DeleteBuilder<AmusementFeedBean, String> db2 = DatabaseHelper.getCurrentHelper().getDao(AmusementFeedBean
                        .class).deleteBuilder();
                db2.where().eq("isFake", true).and().eq("feedType", 0);
                db2.delete();
            } else {
                // Deletes by id in all three tables. A table without the row is simply left
                // unchanged.
                DatabaseHelper.getCurrentHelper().getDao(FeedBean.class).deleteById(event.feedId);
                DatabaseHelper.getCurrentHelper().getDao(AmusementFeedBean.class).deleteById(event.feedId);
                DatabaseHelper.getCurrentHelper().getDao(GrowRecordBean.class).deleteById(event.feedId);
            }
            // An SQLException from any earlier step skips the remaining deletes and this event.
            EventBus.getDefault().post(new FeedPublishedEvent());
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    private void postRefreshEvent() {
        EventBus.getDefault().post(new FeedPublishedEvent());
    }

    /**
     * The server feed becomes a new bean. If the placeholder carries fakeFeed, that state moves to
     * the new bean, which is marked not fake. The placeholder is deleted before the real row is
     * written, so if the server id equals fakeId, the new row is not removed afterwards.
     */
    private void saveFeedReplacingFake(long fakeId, Feed feed) {
        try {
            FeedBean feedBean = FeedBean.fromFeed(feed);
            Dao<FeedBean, Long> feedDao = DatabaseHelper.getCurrentHelper().getDao(FeedBean.class);
            FeedBean oldFeedBean = feedDao.queryForId(fakeId);
            if(oldFeedBean != null && oldFeedBean.fakeFeed != null) {
                feedBean.isFake = false;
                feedBean.fakeFeed = oldFeedBean.fakeFeed;
            }
            Logger.log("update feedBean effectNum : " + feedDao.delete(oldFeedBean));
            feedDao.createOrUpdate(feedBean);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same steps as saveFeedReplacingFake, but only SQLException is caught here, so any other
     * exception propagates to the event handler.
     */
    private void saveGrowRecordReplacingFake(long fakeId, Feed feed) {
        try {
            GrowRecordBean feedBean = GrowRecordBean.fromFeed(feed);
            Dao<GrowRecordBean, Long> feedDao = DatabaseHelper.getCurrentHelper().getDao(GrowRecordBean.class);
            GrowRecordBean oldFeedBean = feedDao.queryForId(fakeId);
            if(oldFeedBean != null && oldFeedBean.fakeFeed != null) {
                feedBean.isFake = false;
                feedBean.fakeFeed = oldFeedBean.fakeFeed;
            }
            Logger.log("update growRecordDb effectNum : " + feedDao.delete(oldFeedBean));
            feedDao.createOrUpdate(feedBean);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes the row only when it carries fakeFeed, so a real row stored under the same id is
     * left alone.
     */
    private void deleteAmusementFake(long fakeId) {
        try {
            Dao<AmusementFeedBean, Long> amusementDao = DatabaseHelper.getCurrentHelper().getDao(AmusementFeedBean.class);
            AmusementFeedBean oldFeedBean = amusementDao.queryForId(fakeId);

            if(oldFeedBean != null && oldFeedBean.fakeFeed != null) {
                Logger.log("update amusementFeedBean effectNum : " + amusementDao.delete(oldFeedBean));
            }


        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    private void onFeedSendFailed(FeedTask mTask) {
        if (mTask != null) {
            Logger.log("发送feed失败");
            // 抽象feed生成可重试的feed
            markFeedRetry(mTask);
        }
    }

    private void onFeedSendError(FeedTask mTask) {
        if (mTask != null) {
            Logger.log("发送feed错误");
            // 抽象feed生成可重试的feed
            markFeedRetry(mTask);
        }
    }

    /**
     * In both the feed and amusement tables, a row at fakeId whose fakeFeed exists and has not
     * already failed is flagged failed and needing retry, then saved. An already-failed
     * placeholder is skipped, so a repeated failure causes no new save or refresh.
     * FeedPublishedEvent is posted only for a feed-table change, while FeedUpdatedEvent is posted
     * every time, carrying the amusement bean even when that bean is null.
     */
    private void markFeedRetry(FeedTask mTask) {


        try {
            Dao<FeedBean, Long> feedDao = DatabaseHelper.getCurrentHelper().getDao(FeedBean.class);
            FeedBean bean = feedDao.queryForId(mTask.fakeId);
            if (!StringUtils.isEmpty(bean)) {
                if (!StringUtils.isEmpty(bean.fakeFeed) && !bean.fakeFeed.failed) {
                    Logger.log(TAG + " if inner");
                    bean.fakeFeed.needRetry = true;
                    bean.fakeFeed.failed = true;
                    feedDao.createOrUpdate(bean);
                    postRefreshEvent();
                }
            }
            Dao<AmusementFeedBean, Long> amusementDao = DatabaseHelper.getCurrentHelper().getDao
                    (AmusementFeedBean.class);
            AmusementFeedBean amusementFeedBean = amusementDao.queryForId(mTask.fakeId);
            if (StringUtils.isNotEmpty(amusementFeedBean)) {
                if (StringUtils.isNotEmpty(amusementFeedBean.fakeFeed) && (!amusementFeedBean.fakeFeed.failed)) {
                    Logger.log("modifyFeedRetryState of amusement feed");
                    amusementFeedBean.fakeFeed.needRetry = true;
                    amusementFeedBean.fakeFeed.failed = true;
                    amusementDao.createOrUpdate(amusementFeedBean);
                }
            }
            EventBus.getDefault().post(new FeedUpdatedEvent(amusementFeedBean));
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies the stored row's fakeFeed onto an incoming non-fake bean with the same feedId, so
     * placeholder state survives a reload from the server. It returns the same instance, returns
     * null for null input, and on any exception returns the bean unchanged.
     */
    public FeedBean fillFakeFeed(FeedBean feedBean) {
        if (feedBean == null) return null;
        try {
            Dao<FeedBean, Long> feedDao = DatabaseHelper.getCurrentHelper().getDao(FeedBean.class);
            if (feedDao != null) {
                FeedBean oldFeedBean = feedDao.queryForId(feedBean.feedId);
                if (oldFeedBean != null && !feedBean.isFake && oldFeedBean.fakeFeed != null) {
                    feedBean.fakeFeed = oldFeedBean.fakeFeed;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return feedBean;
    }
}
