/*
 * Maps server Amusement objects to ORMLite rows keyed by actId, with the start time copied into
 * time and the full object kept serialized.
 */
package com.qualatec.cloudcampus.module.feed.bean;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.qualatec.thrift.cloudcampus.Amusement;

import java.util.ArrayList;
import java.util.List;

/**
 * 活动效果统计缓存：每个活动的浏览、参与、点赞、评论数
 */
@DatabaseTable(tableName = "AmusementStaticsBean")
public class AmusementStaticsBean {
    @DatabaseField(columnName = "actId", id = true)
    public long actId;
    @DatabaseField(columnName = "time")
    public long time;
    /**
     * Amusement must be Serializable for this SERIALIZABLE column to store it.
     */
    @DatabaseField(columnName = "amusement", dataType = DataType.SERIALIZABLE)
    public Amusement amusement;

    public static List<AmusementStaticsBean> fromAmusements(List<Amusement> amusements) {
        List<AmusementStaticsBean> beans = new ArrayList<>();
        // A null list gives an empty result. The elements themselves must not be null, since actId
        // is read from each.
        if (amusements != null) {
            for (Amusement amusement : amusements) {
                AmusementStaticsBean bean = new AmusementStaticsBean();
                bean.actId = amusement.actId;
                bean.time = amusement.startTime;
                bean.amusement = amusement;
                beans.add(bean);
            }
        }
        return beans;
    }
}
