/*
 * ORMLite row wrapping one serialized NetRecord, keyed by an id the database generates.
 */
package com.qualatec.cloudcampus.module.report;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.qualatec.thrift.analysis.NetRecord;

/**
 * A request record waiting in account.db to be reported.
 */
@DatabaseTable(tableName = "ReportInfoBean")
public class ReportInfoBean {

    /**
     * Set by ORMLite when the row is created; stays 0 before that.
     */
    @DatabaseField(generatedId = true)
    public long id;

    @DatabaseField(columnName = "netState", dataType = DataType.SERIALIZABLE)
    public NetRecord netState;
}
