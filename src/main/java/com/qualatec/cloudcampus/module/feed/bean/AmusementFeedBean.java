/*
 * Stores feeds that belong to one amusement id in their own ORMLite table, and converts them to
 * and from server Feed objects, local FakeFeed placeholders and the generic FeedBean rows. Each
 * row holds either a server Feed or a FakeFeed, and isFake tells which. fromFeed and fromFeeds
 * build rows from a server response and tag each one with the given amusement id. toFeedBeans
 * turns stored rows back into FeedBeans for display and leaves out amusementId and feedType.
 */
package com.qualatec.cloudcampus.module.feed.bean;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.qualatec.common.util.StringUtils;
import com.qualatec.thrift.cloudcampus.Feed;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@DatabaseTable(tableName = "AmusementFeedBean")
public class AmusementFeedBean implements Serializable {

    /**
     * Primary key: the server feedId for real feeds, or fakeFeed.time for fake ones, so two fake
     * feeds with the same time share one key.
     */
    @DatabaseField(id = true, columnName = "amusementFeedId")
    public long feedId;
    /**
     * Kept as a serialized blob; it is null on fake rows.
     */
    @DatabaseField(columnName = "feed", dataType = DataType.SERIALIZABLE)
    public Feed feed;
    @DatabaseField(columnName = "time")
    public long time;
    @DatabaseField(columnName = "feedType")
    public int feedType;
    @DatabaseField(columnName = "amusementId")
    public long amusementId;
    @DatabaseField(columnName = "isFake")
    public boolean isFake = false;
    @DatabaseField(columnName = "fakeFeed", dataType = DataType.SERIALIZABLE)
    public FakeFeed fakeFeed = null;

    public boolean flagged;


    /**
     * Returns an empty list when StringUtils.isEmpty reports the input empty. Otherwise it maps
     * each row by isFake, in order, to a fake or a real FeedBean.
     */
    public static List<FeedBean> toFeedBeans(List<AmusementFeedBean> amusementFeedBeans) {
        List<FeedBean> feedBeans = new ArrayList<>();
        if (!StringUtils.isEmpty(amusementFeedBeans)) {
            for (AmusementFeedBean amusementFeedBean : amusementFeedBeans) {
                if (amusementFeedBean.isFake) {
                    feedBeans.add(new FeedBean(amusementFeedBean.fakeFeed));
                } else {
                    feedBeans.add(new FeedBean(amusementFeedBean.feedId, amusementFeedBean.time, amusementFeedBean.feed));
                }
            }
        }
        return feedBeans;
    }

    /**
     * A null list gives an empty result. Every feed gets the same amusement id, so all rows from
     * one call belong to one amusement.
     */
    public static List<AmusementFeedBean> fromFeeds(List<Feed> feeds, long id) {
        List<AmusementFeedBean> amusementFeedBeans = new ArrayList<>();
        if (feeds != null) {
            for (Feed feed : feeds) {
                AmusementFeedBean fromFeed = fromFeed(feed, id);
                amusementFeedBeans.add(fromFeed);
            }
        }
        return amusementFeedBeans;
    }

    public AmusementFeedBean() {
    }

    /**
     * feedType becomes 2 only when the fake feed wraps a Feed; otherwise it keeps its default of
     * 0.
     */
    public AmusementFeedBean(FakeFeed fakeFeed) {
        this.feedId = fakeFeed.time;
        this.time = fakeFeed.time;
        this.feed = null;
        this.isFake = true;
        this.fakeFeed = fakeFeed;
        this.amusementId = fakeFeed.amusementId;
        if (fakeFeed.feed != null) {
            feedType = 2;
        }
    }

    /**
     * feed must not be null, because its fields are read directly. The id, time and type come from
     * the server Feed.
     */
    public static AmusementFeedBean fromFeed(Feed feed, long amusementId) {
        AmusementFeedBean feedBean = new AmusementFeedBean();
        feedBean.feed = feed;
        feedBean.feedId = feed.feedId;
        feedBean.time = feed.createTime;
        feedBean.amusementId = amusementId;
        feedBean.feedType = feed.feedType;
        return feedBean;
    }
}
