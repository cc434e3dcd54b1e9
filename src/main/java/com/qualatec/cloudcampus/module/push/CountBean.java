/*
 * Keeps push counts per key in an ORMLite table and mirrors them in a static map, which is filled
 * from the table the first time it is needed. Every public method is synchronized on the class, so
 * reads of the map never interleave with the paired table-and-map writes in put, saveAll and
 * remove. Each write goes to the table first and then to the map. clearCache only drops the map,
 * so the next access reloads it from the table.
 */
package com.qualatec.cloudcampus.module.push;

import com.google.common.base.Optional;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.qualatec.cloudcampus.data.BaseDao;
import com.qualatec.thrift.plugin.Count;
import com.qualatec.thrift.plugin.Plugin;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 推送计数(小红点), 按key保存在当前用户的数据库中, 内存中另有一份缓存
 */
@DatabaseTable(tableName = "CountBean")
public class CountBean {
    @DatabaseField(columnName = "key", id = true)
    public String key;

    @DatabaseField(columnName = "count", dataType = DataType.SERIALIZABLE)
    public Count count;

    private static Map<String, Count> cache;

    /**
     * A new DAO wrapper is built on each call; none is kept between calls.
     */
    private static BaseDao<CountBean, String> dao() {
        return new BaseDao<>(CountBean.class);
    }

    /**
     * Loaded from the current user's database on first use after start or clearCache.
     */
    private static synchronized Map<String, Count> cache() {
        if (cache == null) {
            cache = new HashMap<>();
            for (CountBean bean : dao().queryForAll()) {
                cache.put(bean.key, bean.count);
            }
        }
        return cache;
    }

    public static boolean hasNewMsg(String key) {
        // A key with no count gives null, which shouldShow treats as hidden.
        return CountUtils.shouldShow(getCount(key).orNull());
    }

    public static synchronized Optional<Count> getCount(String key) {
        return Optional.fromNullable(cache().get(key));
    }

    /**
     * Key of the stored count that is this instance or equal to it; null when none is.
     */
    public static synchronized String findKey(Count count) {
        if (count == null) return null;
        String equalKey = null;
        for (Map.Entry<String, Count> entry : cache().entrySet()) {
            // An identical instance wins at once. Otherwise the first equal entry met is returned,
            // and HashMap iteration order decides which one that is when several keys hold equal
            // counts.
            if (entry.getValue() == count) return entry.getKey();
            if (equalKey == null && count.equals(entry.getValue())) equalKey = entry.getKey();
        }
        return equalKey;
    }

    public static synchronized void put(String key, Count count) {
        CountBean bean = new CountBean();
        bean.key = key;
        bean.count = count;
        dao().createOrUpdate(bean);
        cache().put(key, count);
    }

    /**
     * Replaces every stored count with the synced list (plugin key and its count).
     */
    public static synchronized void saveAll(List<Plugin> plugins) {
        // Both stores are emptied before the puts, so keys missing from the sync disappear.
        // Plugins without a count are skipped and end with no count, and a null list leaves
        // everything empty.
        dao().deleteAll();
        cache().clear();
        if (plugins != null) {
            for (Plugin plugin : plugins) {
                if (plugin.isSetCount()) put(CountUtils.getPluginKey(plugin), plugin.getCount());
            }
        }
    }

    public static synchronized void remove(String key) {
        // The row is deleted only when the map held the key; an unknown key touches neither store.
        if (cache().remove(key) != null) {
            CountBean bean = new CountBean();
            bean.key = key;
            dao().delete(bean);
        }
    }

    /**
     * 切换或退出账号时调用, 下次读取时从新用户的数据库加载
     */
    public static synchronized void clearCache() {
        cache = null;
    }
}
