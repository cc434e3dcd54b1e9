/*
 * Supplies banners of one type by combining the local cache with the server. getBannersByType
 * subscribes to both sources at once and passes each list to the main thread as it arrives, so a
 * subscriber usually receives the cached list and later a fresh one. Each network result is saved
 * to the cache on an I/O thread before it moves on, and an error from one source is held back
 * until the other finishes.
 */
package com.qualatec.cloudcampus.module.feed.classfeed.banner.repository;

import com.qualatec.cloudcampus.module.feed.classfeed.banner.bean.BannerBean;
import com.qualatec.cloudcampus.module.feed.classfeed.banner.cache.BannerCache;
import com.qualatec.cloudcampus.net.NetworkManager;
import com.qualatec.thrift.cloudcampus.Banner;
import com.qualatec.thrift.cloudcampus.GetBannerListRsp;

import java.util.ArrayList;
import java.util.List;

import logging.core.Logger;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Banner数据统一管理，合并数据库缓存与网络数据
 */
public class BannerRepository {

    /**
     * banner的分类
     */
    public static final int TYPE_CLASS = 0;       //班级页面
    /**
     * These values are stored in BannerBean.type, select rows in the cache and choose the click
     * statistic in the adapter.
     */
    public static final int TYPE_SCHOOL = 1;      //学校页面
    public static final int TYPE_LESSON = 2;      //课程页面

    /**
     * Defaults to class banners.
     */
    public Observable<List<BannerBean>> getBanners(){
        return getClassBanners();
    }

    public Observable<List<BannerBean>> getSchoolBanners(){
        return getBannersByType(TYPE_SCHOOL);
    }

    public Observable<List<BannerBean>> getClassBanners(){
        return getBannersByType(TYPE_CLASS);
    }

    public Observable<List<BannerBean>> getLessonBanners(){
        return getBannersByType(TYPE_LESSON);
    }

    public Observable<List<BannerBean>> getBannersByType(int type){
        // mergeDelayError emits in arrival order, so the cache list is not certain to come first,
        // and an error from either side reaches the subscriber only after the other side
        // completes.
        return Observable.mergeDelayError(
                loadFromCache(type).observeOn(AndroidSchedulers.mainThread()),
                loadFromNetwork(type)
        ).observeOn(AndroidSchedulers.mainThread());
    }


    public Observable<List<BannerBean>> loadFromCache(final int type) {
        return BannerCache.getInstance().queryBannersByType(type)
                .subscribeOn(Schedulers.io());
    }

    public Observable<List<BannerBean>> loadFromNetwork(final int type) {
        return NetworkManager.getInstance().getBannerList(type)
                .map(new Func1<GetBannerListRsp, List<BannerBean>>() {
                    @Override
                    public List<BannerBean> call(GetBannerListRsp rsp) {
                        Logger.info("get banner from net success");
                        return BannerBean.fromBanners(rsp.bannerList, type);
                    }
                }).observeOn(Schedulers.io())
                .doOnNext(new Action1<List<BannerBean>>() {
                    @Override
                    public void call(List<BannerBean> banners) {
                        cacheBanners(banners);
                    }

                    //将最新的banner存入数据库中
                    private void cacheBanners(List<BannerBean> banners) {
                        BannerCache.getInstance().saveBanners(banners, type);
                    }
                });
    }

    /**
     * 测试用数据
     */
    private Observable<GetBannerListRsp> createMockBanners(int type) {

        // Builds a response holding two banners with the same jump and picture URLs and emits it
        // immediately.
        List<Banner> mockBannerList = new ArrayList<>();

        for (int i = 0; i < 2; i++) {
            Banner banner = new Banner();
            banner.setJumpUrl("http://www.school.example/share/activity/156376?appid=YOUR_APP_ID");
            banner.setPicUrl("http://img.school.example/feed/20160217170919.jpg");
            mockBannerList.add(banner);
        }

        GetBannerListRsp bannerListRsp = new GetBannerListRsp(mockBannerList);
        return Observable.just(bannerListRsp);
    }
}
