/*
 * Stores each MiniFeed message as an ORMLite row with a database-generated id, its creation time
 * copied into time and the object serialized.
 */
package com.qualatec.cloudcampus.module.feed.bean;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.qualatec.thrift.cloudcampus.MiniFeed;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的消息（别人对我的动态的评论、点赞、收藏）
 */
@DatabaseTable(tableName = "FeedItemBean")
public class FeedItemBean {
    @DatabaseField(columnName = "id", generatedId = true)
    public long id;
    @DatabaseField(columnName = "time")
    public long time;
    @DatabaseField(columnName = "miniFeed", dataType = DataType.SERIALIZABLE)
    public MiniFeed miniFeed;

    public FeedItemBean() {
    }

    public static List<FeedItemBean> fromFeeds(List<MiniFeed> feeds) {
        List<FeedItemBean> beans = new ArrayList<>();
        // A null list gives an empty result. The row id is assigned by the database on insert, not
        // taken from the message.
        if (feeds != null) {
            for (MiniFeed feed : feeds) {
                FeedItemBean bean = new FeedItemBean();
                bean.time = feed.createTime;
                bean.miniFeed = feed;
                beans.add(bean);
            }
        }
        return beans;
    }
}
