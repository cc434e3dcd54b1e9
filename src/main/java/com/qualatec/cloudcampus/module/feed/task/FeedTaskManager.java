/*
 * Runs queued feed posts in the background and keeps each one in the database until the server
 * accepts it. postFeedTask marks a task running and saves it, then uploads its remaining pictures
 * one at a time, appending and saving each returned URL. It then posts the link text with those
 * URLs; on success it deletes the row and posts a result event. runningTasks stops a task from
 * being started twice, subscribers lets deleteTask and clearSubscriptions cancel work, and
 * startAll restarts every stored task. publishActivity separately uploads an audio feed and
 * records the outcome on its own bean.
 */
package com.qualatec.cloudcampus.module.feed.task;

import com.google.common.collect.Maps;
import com.qualatec.common.util.StringUtils;
import com.qualatec.base.util.FileUtils;
import com.qualatec.common.util.PathUtil;
import com.qualatec.cloudcampus.event.FeedDeletedEvent;
import com.qualatec.cloudcampus.event.FeedPublishedEvent;
import com.qualatec.cloudcampus.event.FeedTaskResultEvent;
import com.qualatec.cloudcampus.event.FeedUpdatedEvent;
import com.qualatec.cloudcampus.data.BaseDao;
import com.qualatec.cloudcampus.data.DatabaseHelper;
import com.qualatec.cloudcampus.module.feed.FeedManager;
import com.qualatec.cloudcampus.module.feed.bean.AmusementFeedBean;
import com.qualatec.cloudcampus.module.feed.bean.FakeFeed;
import com.qualatec.cloudcampus.net.NetworkManager;
import com.qualatec.cloudcampus.player.UploadManager;
import com.qualatec.thrift.cloudcampus.LinkText;
import com.qualatec.thrift.cloudcampus.PostFeedRsp;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;

import logging.core.Logger;

import org.greenrobot.eventbus.EventBus;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class FeedTaskManager {


    public static final String TAG = FeedTaskManager.class.getSimpleName();
    public static final int RETRY_DELAY_MS = 10000;
    public static final int MAX_RETRY_COUNT = 3;


    private static FeedTaskManager instance;
    private BaseDao<FeedTask, Long> feedTaskDao;
    /**
     * Active subscriptions by fakeId, kept so that deleteTask and clearSubscriptions can
     * unsubscribe them.
     */
    private Map<Long, Subscriber> subscribers;
    /**
     * fakeIds currently being worked on; postTaskById starts nothing for an id present here.
     */
    private Map<Long, FeedTask> runningTasks;


    private FeedTaskManager() {
        feedTaskDao = new BaseDao(FeedTask.class);
        subscribers = Maps.newConcurrentMap();
        runningTasks = Maps.newConcurrentMap();
        FeedManager.getInstance();
    }

    public static FeedTaskManager getInstance() {
        if (instance == null) {
            synchronized (FeedTaskManager.class) {
                if (instance == null) {
                    instance = new FeedTaskManager();
                    Logger.log("FeedTaskManager getInstance()");
                }
            }
        }
        return instance;
    }

    public void saveFeedTask(FeedTask feedTask) {
        Logger.log("saveFeedTask:" + feedTask);
        // createOrUpdate works on the fakeId key, so saving the same task again overwrites its row
        // instead of adding a second one.
        feedTaskDao.createOrUpdate(feedTask);
    }

    private FeedTask findTask(long fakeId) {
        return feedTaskDao.queryForId(fakeId);
    }

    private List<FeedTask> loadAllTasks() {
        return feedTaskDao.queryForAll();
    }

    public void startAll() {
        List<FeedTask> tasks = loadAllTasks();

        Logger.log("start:" + tasks);

        if (StringUtils.isNotEmpty(tasks)) {
            for (FeedTask task : tasks) {
                // A task that is still running is not started twice.
                postTaskById(task.fakeId);
            }
        } else {
            Logger.log("no feed task, so check fakefeed tables");
            // With no stored tasks, a FeedDeletedEvent is posted instead of starting anything.
            EventBus.getDefault().post(new FeedDeletedEvent());
        }
    }


    /**
     * Cancels every in-flight task and empties both maps without touching the database, so the
     * tasks stay stored and a later startAll can restart them.
     */
    public void clearSubscriptions() {
        Logger.log("switchUser");
        for (Map.Entry<Long, Subscriber> entry : subscribers.entrySet()) {
            if (entry.getValue() != null) {
                entry.getValue().unsubscribe();
            }
        }
        subscribers.clear();
        runningTasks.clear();
    }


    public void postTaskById(long fakeId) {
        // A task already in runningTasks is ignored, and an id with no stored row does nothing.
        if (runningTasks.get(fakeId) == null) {
            FeedTask task = findTask(fakeId);
            Logger.log("postFeedTask:" + fakeId);
            if (task != null) {
                postFeedTask(task);
            }
        }

    }

    public void deleteTask(long fakeId) {
        // Unsubscribing before the row is deleted stops a late onNext from writing the task back
        // through createOrUpdate.
        Subscriber s = subscribers.remove(fakeId);
        runningTasks.remove(fakeId);

        if (s != null) {
            s.unsubscribe();
        }

        FeedTask feedTask = findTask(fakeId);
        Logger.log("deleteTask:" + feedTask);

        if (feedTask != null) {
            feedTaskDao.delete(feedTask);

            for (String path : feedTask.picPaths) {
                //删除原图
                FileUtils.delete(path);

                //删除缩略图
                String name = PathUtil.addSuffix(path, "_s");
                // The thumbnail path is the original path with an _s suffix and may not exist, so
                // it is checked before deleting.
                boolean isThumbnailExist = FileUtils.exists(name);
                if (isThumbnailExist) {
                    FileUtils.delete(name);
                }
            }
        }
    }

    public void postFeedTask(final FeedTask feedTask) {
        Logger.log("postFeedTask:" + feedTask);
        // Marked running before any work starts, so a postTaskById arriving meanwhile starts
        // nothing.
        runningTasks.put(feedTask.fakeId, feedTask);

        // The task is marked running at once. On a new thread, it is saved. It then emits its
        // pending pictures and finally its link text.
        Observable<Object> observable = Observable.just(feedTask)
                .observeOn(Schedulers.newThread())
                .flatMap(new Func1<FeedTask, Observable<Object>>() {
                    @Override
                    public Observable<Object> call(FeedTask feedTask) {
                        // Saved first, so the task stays stored even if the first upload fails.
                        saveFeedTask(feedTask);
                        // Uses FeedTask's iterator. A retry resubscribes and runs this again, and
                        // the fresh iterator starts at the current urls.size(), skipping pictures
                        // already uploaded.
                        return Observable.from(feedTask);
                    }
                })
                .concatMap(new Func1<Object, Observable<Object>>() {
                    @Override
                    public Observable<Object> call(Object item) {
                        if (item instanceof String) {
                            return UploadManager.getInstance()
                                    .uploadImageObservable((String) item).cast(Object.class);

                        } else if (item instanceof LinkText) {
                            return NetworkManager.getInstance()
                                    .postFeed((LinkText) item, feedTask.urls, feedTask.fakeId, feedTask.amusementId, 0, null)
                                    .cast(Object.class);
                        } else {
                            return Observable.error(new Throwable());
                        }
                    }
                })
                .retryWhen(new RetryWithDelay(MAX_RETRY_COUNT, RETRY_DELAY_MS))
                ;



        Subscriber<Object> subscriber = new Subscriber<Object>() {
            @Override
            public void onCompleted() {
                Logger.log("onCompleted");
                subscribers.remove(feedTask.fakeId);
                runningTasks.remove(feedTask.fakeId);
            }

            @Override
            public void onError(Throwable e) {
                Logger.log("onError" + e.getMessage());
                // Failure posts result code 2, and success below posts code 1 with the response.
                // The row is kept here, so a later postTaskById or startAll can try again.
                EventBus.getDefault().post(new FeedTaskResultEvent(2, null, feedTask));
                runningTasks.remove(feedTask.fakeId);
            }

            @Override
            public void onNext(Object o) {
                Logger.log("onNext:" + o);
                if (o instanceof String) {
                    // Each uploaded URL is saved at once, so after a restart the iterator resumes
                    // with the next picture.
                    feedTask.urls.add((String) o);
                    saveFeedTask(feedTask);
                } else if (o instanceof PostFeedRsp) {
                    // The row is deleted before the event is posted, so listeners find the task
                    // already gone from the database.
                    finishFeedTask(feedTask);
                    EventBus.getDefault().post(new FeedTaskResultEvent(1, (PostFeedRsp) o, feedTask));
                }
            }
        };

        // Subscribing starts the work on a new thread; the subscriber is then stored so that
        // deleteTask and clearSubscriptions can cancel it.
        observable.subscribe(subscriber);
        subscribers.put(feedTask.fakeId, subscriber);
    }

    public void finishFeedTask(FeedTask feedTask) {
        Logger.log("finishFeedTask:" + feedTask);
        // Leaves the subscriber entry in place; onCompleted removes it when the stream ends.
        feedTaskDao.delete(feedTask);
        runningTasks.remove(feedTask.fakeId);
    }

    /**
     * Audio feeds bypass the FeedTask queue: there is no row, no runningTasks entry and no retry,
     * and the outcome is stored on the AmusementFeedBean itself.
     */
    public void publishActivity(final AmusementFeedBean bean) {
        final FakeFeed fake = bean.fakeFeed;
        UploadManager.getInstance().uploadAudioObservable(fake.audio.getAudioURL())
                .flatMap(new Func1<String, Observable<PostFeedRsp>>() {
                    @Override
                    public Observable<PostFeedRsp> call(String url) {
                        // Posts the uploaded audio URL together with the fake feed's text and the
                        // audio duration.
                        return NetworkManager.getInstance().postAudioFeed(fake.content.getText(), bean.amusementId, url, fake.audio.getDuration());
                    }
                }).map(new Func1<PostFeedRsp, Boolean>() {
            @Override
            public Boolean call(PostFeedRsp postFeedRsp) {
                return true;
            }
        }).subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean aBoolean) {
                try {
                    // On success the local bean is deleted before FeedPublishedEvent is posted; a
                    // failed delete is only printed.
                    DatabaseHelper.getCurrentHelper().getDao(AmusementFeedBean.class).delete(bean);
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                EventBus.getDefault().post(new FeedPublishedEvent());
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                Logger.log(throwable, "publish activity");

                // On failure the fake feed is marked failed and saved, and FeedUpdatedEvent then
                // carries the bean; a save error is swallowed.
                bean.fakeFeed.failed = true;
                try {
                    DatabaseHelper.getCurrentHelper().getDao(AmusementFeedBean.class).createOrUpdate(bean);
                } catch (SQLException e) {
                }
                EventBus.getDefault().post(new FeedUpdatedEvent(bean));

            }
        });
    }
}
