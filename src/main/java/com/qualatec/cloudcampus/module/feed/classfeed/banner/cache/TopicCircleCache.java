/*
 * Caches topic circles in the local database through a shared instance: loadTopicCircles emits all
 * stored rows ordered by index when subscribed, and saveTopicCircles replaces the whole table with
 * a new list.
 */
package com.qualatec.cloudcampus.module.feed.classfeed.banner.cache;

import com.j256.ormlite.stmt.QueryBuilder;
import com.qualatec.cloudcampus.data.BaseDao;
import com.qualatec.cloudcampus.module.feed.classfeed.banner.bean.TopicCircleBean;

import java.sql.SQLException;
import java.util.List;

import rx.Observable;
import rx.Subscriber;

/**
 * 数据缓存到数据库中
 */
public class TopicCircleCache {

    public static TopicCircleCache INSTANCE = new TopicCircleCache();
    private BaseDao<TopicCircleBean, Long> dao;

    public TopicCircleCache() {
        dao = new BaseDao<>(TopicCircleBean.class);
    }

    public static TopicCircleCache getInstance() {
        return INSTANCE;
    }

    public Observable<List<TopicCircleBean>> loadTopicCircles() {

        return Observable.create(new Observable.OnSubscribe<List<TopicCircleBean>>() {
            @Override
            public void call(Subscriber<? super List<TopicCircleBean>> subscriber) {
                queryFromDb(subscriber);
            }

            private void queryFromDb(Subscriber<? super List<TopicCircleBean>> subscriber) {
                try {
                    QueryBuilder<TopicCircleBean, Long> queryBuilder = dao.getDao().queryBuilder();
                    // Ascending index restores the server order recorded by fromPlugins.
                    queryBuilder.orderBy("index", true);
                    List<TopicCircleBean> list = queryBuilder.query();
                    subscriber.onNext(list);
                    subscriber.onCompleted();
                } catch (SQLException e) {
                    // The subscriber gets an error without the SQLException as its cause; the
                    // stack trace is only printed.
                    subscriber.onError(new Throwable("get data from error!"));
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Clears every row before writing, so the table then holds only the given list; an empty list
     * leaves it empty.
     */
    public void saveTopicCircles(List<TopicCircleBean> list) {
        dao.deleteAll();
        dao.createOrUpdateAll(list);
    }
}
