/*
 * Supplies topic circles from the local cache and from the server. fetchFromNetwork converts the
 * server's plugin list into beans on an I/O thread and, when asked, replaces the cache with them
 * there. getTopicCircles() merges cache and network the same way banners are merged, so callers
 * may receive two lists; the overload with a flag reads only the network.
 */
package com.qualatec.cloudcampus.module.feed.classfeed.banner.repository;

import com.qualatec.cloudcampus.module.feed.classfeed.banner.bean.TopicCircleBean;
import com.qualatec.cloudcampus.module.feed.classfeed.banner.cache.TopicCircleCache;
import com.qualatec.cloudcampus.net.NetworkManager;
import com.qualatec.thrift.plugin.GetNewsCategoryListRsp;
import com.qualatec.thrift.plugin.Plugin;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * TopicCircle 数据层管理器
 */
public class TopicCircleRepository {

    private Observable<List<TopicCircleBean>> fetchFromNetwork(final boolean cacheResult) {
        // cacheResult is also passed to the network call, and the map runs after observeOn(io), so
        // conversion and any cache write happen off the thread that delivered the response.
        return NetworkManager.getInstance().getNewsCategoryList(cacheResult)
                .observeOn(Schedulers.io()).map(new Func1<GetNewsCategoryListRsp, List<TopicCircleBean>>() {
                    @Override
                    public List<TopicCircleBean> call(GetNewsCategoryListRsp getNewsCategoryListRsp) {
                        List<TopicCircleBean> categoryBeanList = TopicCircleBean.fromPlugins(getNewsCategoryListRsp.categoryList);
                        if (cacheResult) {
                            // Saving inside map means the cache is replaced before the list is
                            // emitted; an empty server list empties the cache.
                            TopicCircleCache.getInstance().saveTopicCircles(categoryBeanList);
                        }
                        return categoryBeanList;
                    }
                });
    }

    private Observable<List<TopicCircleBean>> loadFromCache() {
        return TopicCircleCache.getInstance().loadTopicCircles()
                .subscribeOn(Schedulers.io());
    }

    /**
     * This variant always saves network results, and an error from either source arrives only
     * after the other completes.
     */
    public Observable<List<TopicCircleBean>> getTopicCircles() {
        return Observable.mergeDelayError(
                loadFromCache().observeOn(AndroidSchedulers.mainThread()),
                fetchFromNetwork(true)
        ).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 直接从网络上获取数据
     *
     * @param cacheResult 是否需要更新缓存
     */
    public Observable<List<TopicCircleBean>> getTopicCircles(final boolean cacheResult) {
        // With false the cache is left untouched.
        return fetchFromNetwork(cacheResult).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 数据测试用的,模拟一些假数据
     */
    private Observable<GetNewsCategoryListRsp> createMockCategories() {
        // Builds eight plugins with distinct keys and the same title and icon; the first gets a
        // fixed jump URL and the others one ending in a categoryId equal to the loop index.
        GetNewsCategoryListRsp getNewsCategoryListRsp = new GetNewsCategoryListRsp();
        List<Plugin> mockCategories = new ArrayList<>();
        for (int i = 0; i < 8; i++) {
            Plugin categoryPlugin = new Plugin();
            categoryPlugin.setKey("key" + "_index_" + i);
            categoryPlugin.setIconUrl("http://img.school.example/app%2Ftxl.png");
            if (i == 0) {
                categoryPlugin.setJumpUrl("yxy://activityList");
            } else {
                categoryPlugin.setJumpUrl("yxy://newsCategoryList?categoryId=" + i);
            }
            categoryPlugin.setTitle("英语交流");
            mockCategories.add(categoryPlugin);
        }
        getNewsCategoryListRsp.categoryList = mockCategories;
        return Observable.just(getNewsCategoryListRsp);
    }
}
