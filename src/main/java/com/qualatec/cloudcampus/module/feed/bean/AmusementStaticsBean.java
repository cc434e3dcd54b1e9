package com.qualatec.cloudcampus.module.feed.bean;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.qualatec.thrift.cloudcampus.GetAmusementStatisticsRsp;

/**
 * 活动效果统计缓存，只存最近一次的结果
 */
@DatabaseTable(tableName = "AmusementStaticsBean")
public class AmusementStaticsBean {
    @DatabaseField(columnName = "id", id = true)
    public long id;
    @DatabaseField(columnName = "rsp", dataType = DataType.SERIALIZABLE)
    public GetAmusementStatisticsRsp rsp;
}
