/*
 * Caches growth-record entries per user, keyed by feedId. Each row holds either a server Feed or,
 * with isFake set, a locally published FakeFeed. Real feeds go through fromFeed or fromFeedList,
 * and pending ones use the FakeFeed constructor, which keys the row by the fake feed's time.
 */
package com.qualatec.cloudcampus.module.feed.bean;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.qualatec.thrift.cloudcampus.Feed;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 成长记录的一条，按用户缓存
 */
@DatabaseTable(tableName = "GrowRecordBean")
public class GrowRecordBean implements Serializable {
    @DatabaseField(columnName = "feedId", id = true)
    public long feedId;
    @DatabaseField(columnName = "userId")
    public long userId;
    @DatabaseField(columnName = "time")
    public long time;
    @DatabaseField(columnName = "isFake")
    public boolean isFake;
    @DatabaseField(columnName = "feed", dataType = DataType.SERIALIZABLE)
    public Feed feed;
    @DatabaseField(columnName = "fakeFeed", dataType = DataType.SERIALIZABLE)
    public FakeFeed fakeFeed;

    public GrowRecordBean() {
    }

    public GrowRecordBean(FakeFeed fakeFeed, long userId) {
        // feedId and time both come from the fake feed's time, which that class also uses as its
        // task id.
        this.feedId = fakeFeed.time;
        this.time = fakeFeed.time;
        this.userId = userId;
        this.isFake = true;
        this.fakeFeed = fakeFeed;
    }

    public static GrowRecordBean fromFeed(Feed feed) {
        GrowRecordBean bean = new GrowRecordBean();
        bean.feedId = feed.feedId;
        bean.time = feed.createTime;
        bean.feed = feed;
        // Without a user, userId stays 0.
        if (feed.user != null) {
            bean.userId = feed.user.userId;
        }
        return bean;
    }

    public static List<GrowRecordBean> fromFeedList(List<Feed> feeds, long userId) {
        List<GrowRecordBean> beans = new ArrayList<>();
        if (feeds != null) {
            for (Feed feed : feeds) {
                GrowRecordBean bean = fromFeed(feed);
                // The given userId replaces whatever fromFeed read from feed.user, so every row in
                // the list is filed under that user.
                bean.userId = userId;
                beans.add(bean);
            }
        }
        return beans;
    }
}
