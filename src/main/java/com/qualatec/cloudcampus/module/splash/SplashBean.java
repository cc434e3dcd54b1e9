/*
 * ORMLite row for one server splash screen. The whole SplashInfo is stored serialized, and its
 * start time, end time and frequency are copied into plain columns beside it.
 */
package com.qualatec.cloudcampus.module.splash;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.qualatec.thrift.splashscreen.SplashFrequency;
import com.qualatec.thrift.splashscreen.SplashInfo;

/**
 * A splash screen the server sent, with when it was last shown.
 */
@DatabaseTable(tableName = "SplashBean")
public class SplashBean {

    /**
     * Generated on insert; 0 until the row is created.
     */
    @DatabaseField(generatedId = true)
    public long id;

    @DatabaseField(columnName = "splashInfo", dataType = DataType.SERIALIZABLE)
    public SplashInfo splashInfo;

    /** Shown from startTime to endTime, epoch seconds. */
    @DatabaseField(columnName = "startTime")
    public long startTime;

    @DatabaseField(columnName = "endTime")
    public long endTime;

    /** SplashFrequency value. */
    @DatabaseField(columnName = "freque")
    public int freque;

    /** Milliseconds; 0 when never shown. */
    @DatabaseField(columnName = "lastShowTime")
    public long lastShowTime;

    /**
     * Leaves lastShowTime at 0, so a freshly converted splash counts as never shown.
     */
    public static SplashBean fromSplashInfo(SplashInfo info) {
        SplashBean bean = new SplashBean();
        bean.splashInfo = info;
        bean.startTime = info.getStartTime();
        bean.endTime = info.getEndTime();
        // A missing frequency is stored as SplashFrequency.None's value instead of failing on
        // null.
        bean.freque = (info.getFrequency() != null ? info.getFrequency() : SplashFrequency.None).getValue();
        return bean;
    }
}
