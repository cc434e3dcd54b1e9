/*
 * Wraps a server Amusement as an ORMLite row keyed by actId. The whole object is kept serialized
 * in one column next to its id, class id and start time.
 */
package com.qualatec.cloudcampus.module.feed.bean;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.qualatec.thrift.cloudcampus.Amusement;

import java.util.ArrayList;
import java.util.List;

/**
 * 班级活动缓存
 */
@DatabaseTable(tableName = "AmusementBean")
public class AmusementBean {
    @DatabaseField(columnName = "actId", id = true)
    public long actId;
    @DatabaseField(columnName = "classId")
    public long classId;
    @DatabaseField(columnName = "time")
    public long time;
    @DatabaseField(columnName = "amusement", dataType = DataType.SERIALIZABLE)
    public Amusement amusement;

    public AmusementBean() {
    }

    /**
     * Returns null for null input. classId is left at 0 here.
     */
    public static AmusementBean fromAmusement(Amusement amusement) {
        if (amusement == null) {
            return null;
        }
        AmusementBean bean = new AmusementBean();
        bean.actId = amusement.actId;
        bean.time = amusement.startTime;
        bean.amusement = amusement;
        return bean;
    }

    public static List<AmusementBean> fromAmusements(List<Amusement> amusements) {
        List<AmusementBean> beans = new ArrayList<>();
        // The list itself must not be null, and a null element becomes a null entry in the result.
        for (Amusement amusement : amusements) {
            beans.add(fromAmusement(amusement));
        }
        return beans;
    }
}
