/*
 * Wraps a server plugin as an ORMLite row, so topic circles can be stored and read back in their
 * server order.
 */
package com.qualatec.cloudcampus.module.feed.classfeed.banner.bean;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.qualatec.thrift.plugin.Plugin;

import java.util.ArrayList;
import java.util.List;

/**
 * 话题圈的对象封装，添加了缓存
 * 因后台返回的是plugin插件，此处用的是插件的功能，封装成对象，便于存储在本地中
 */
@DatabaseTable(tableName = "TopicCircleBean")
public class TopicCircleBean{
    /**
     * The plugin key is the primary key, so createOrUpdate with the same key updates that row
     * instead of adding one.
     */
    @DatabaseField(id = true, columnName = "key")
    public String key;

    /**
     * Position in the server list; the cache sorts by this column.
     */
    @DatabaseField(columnName = "index")
    public int index;

    @DatabaseField(columnName = "topicPlugin", dataType = DataType.SERIALIZABLE)
    public Plugin topicPlugin;


    /**
     * No-argument constructor for ORMLite to build rows when reading.
     */
    public TopicCircleBean(){
    }

    public TopicCircleBean(Plugin plugin, int index){
        this.key = plugin.key;

        this.topicPlugin = plugin;
        this.index = index;
    }

    /**
     * 将服务器下发的数据封装成缓存类
     */
    public static List<TopicCircleBean> fromPlugins(List<Plugin> plugins){
        List<TopicCircleBean> beans = new ArrayList<>();
        for(Plugin p : plugins){
            // indexOf returns the position of the first equal element, so index follows list order
            // unless two plugins are equal.
            beans.add(new TopicCircleBean(p, plugins.indexOf(p)));
        }
        return beans;
    }
}
