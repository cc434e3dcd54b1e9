/*
 * Holds one row of the class-feed cache in the FeedBean table: either a server Feed or a FakeFeed
 * placeholder, with isFake telling which. fromFeeds and fromFeed convert server results, and each
 * constructor sets isFake, fakeFeed and flagged to agree with the kind of row it builds.
 */
package com.qualatec.cloudcampus.module.feed.bean;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.qualatec.thrift.cloudcampus.Feed;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@DatabaseTable(tableName = "FeedBean")
public class FeedBean implements Serializable {
    @DatabaseField(columnName = "isFake")
    public boolean isFake = false;
    @DatabaseField(columnName = "feedId", id = true)
    public long feedId;
    @DatabaseField(columnName = "feed", dataType = DataType.SERIALIZABLE)
    public Feed feed;
    @DatabaseField(columnName = "time")
    public long time;

    @DatabaseField(columnName = "fakeFeed", dataType = DataType.SERIALIZABLE)
    public FakeFeed fakeFeed;

    /**
     * Not annotated, so it is not persisted.
     */
    public boolean flagged;

    /**
     * Returns null for a null list, not an empty list. A null element becomes a null entry, since
     * fromFeed maps null to null.
     */
    public static List<FeedBean> fromFeeds(List<Feed> feeds) {
        if (feeds != null) {
            List<FeedBean> feedBeens = new ArrayList<>(feeds.size());
            for (Feed feed : feeds) {
                FeedBean feedBean = fromFeed(feed);
                feedBeens.add(feedBean);
            }
            return feedBeens;
        }
        return null;
    }

    public static FeedBean fromFeed(Feed feed) {
        return feed != null ? new FeedBean(feed.feedId, feed.createTime, feed) : null;
    }

    public FeedBean() {
    }

    /**
     * Builds a real row: fakeFeed is cleared and isFake is false.
     */
    public FeedBean(long feedId, long time, Feed feed) {
        this.feedId = feedId;
        this.time = time;
        this.feed = feed;
        this.isFake = false;
        this.fakeFeed = null;
        this.flagged = false;
    }

    /**
     * The fake feed's time doubles as the primary key. Fake rows are later found by the isFake
     * column.
     */
    public FeedBean(FakeFeed fakeFeed) {
        this.feedId = fakeFeed.time;
        this.time = fakeFeed.time;
        this.feed = null;
        this.isFake = true;
        this.fakeFeed = fakeFeed;
        this.flagged = false;
    }
}
