/*
 * Stores banners in the local database, one group per banner type, through a single shared
 * instance. queryBannersByType waits until subscription to run its query and then emits the stored
 * banners of one type, while saveBanners replaces that type's rows with a new list.
 */
package com.qualatec.cloudcampus.module.feed.classfeed.banner.cache;

import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.qualatec.cloudcampus.data.BaseDao;
import com.qualatec.cloudcampus.module.feed.classfeed.banner.bean.BannerBean;

import java.sql.SQLException;
import java.util.List;

import logging.core.Logger;
import rx.Observable;
import rx.Subscriber;

/**
 * 缓存数据到数据库中
 */
public class BannerCache {

    private static final String TAG = BannerCache.class.getSimpleName();
    private static BannerCache INSTANCE = new BannerCache();
    private BaseDao<BannerBean, Long> dao;
    private BannerCache() {
        dao = new BaseDao<>(BannerBean.class);
    }

    public static BannerCache getInstance(){
        return INSTANCE;
    }

    /**
     * Nothing is read until someone subscribes; the result is filtered by type and sorted by
     * bannerId ascending, and a type with no rows yields an empty list followed by completion.
     */
    public Observable<List<BannerBean>> queryBannersByType(final int type){
        return Observable.create(new Observable.OnSubscribe<List<BannerBean>>() {
            @Override
            public void call(Subscriber<? super List<BannerBean>> subscriber) {
                queryDb(subscriber);
            }

            private void queryDb(Subscriber<? super List<BannerBean>> subscriber) {
                try {
                    QueryBuilder<BannerBean, Long> queryBuilder = dao.getDao().queryBuilder();
                    Where<BannerBean, Long> where = queryBuilder.where();
                    queryBuilder.orderBy("bannerId", true);
                    where.eq("type", type);
                    List<BannerBean> list = where.query();
                    Logger.info("get banner from db success");
                    subscriber.onNext(list);
                    subscriber.onCompleted();
                } catch (SQLException e) {
                    // The SQLException is kept as the cause, and the subscriber gets this error
                    // with no list.
                    subscriber.onError(new Throwable("get data from db error", e));
                }
            }
        });
    }


    /**
     * Deletes every row of this type first, so banners missing from the new list disappear while
     * other types stay; a database error is only printed and does not reach the caller.
     */
    public void saveBanners(List<BannerBean> list, int type) {
        DeleteBuilder<BannerBean, Long> deleteBuilder = dao.getDao().deleteBuilder();
        try {
            deleteBuilder.where().eq("type", type);
            deleteBuilder.delete();
            dao.createOrUpdateAll(list);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
