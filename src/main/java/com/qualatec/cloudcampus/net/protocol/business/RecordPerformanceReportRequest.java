/*
 * Uploads a batch of performance records. encodeBody puts the single list argument into a
 * RecordPerformanceReportReq and serializes it under Record_PerformanceReport, expecting a
 * RecordPerformanceReportRsp back. isValid accepts every reply, and only a callback constructor
 * exists.
 */
package com.qualatec.cloudcampus.net.protocol.business;

import com.qualatec.cloudcampus.net.NetworkManager;
import com.qualatec.cloudcampus.net.protocol.BaseProtocol;
import com.qualatec.cloudcampus.net.protocol.ThriftMessageUtil;
import com.qualatec.thrift.cloudcampus.RecordPerformanceReportReq;
import com.qualatec.thrift.cloudcampus.RecordPerformanceReportRsp;
import com.qualatec.thrift.common.CommandType;

import java.nio.ByteBuffer;
import java.util.List;

import org.apache.thrift.TBase;

public class RecordPerformanceReportRequest extends BaseProtocol {

    public RecordPerformanceReportRequest(NetworkManager.ResponseCallback callback, Object... args) {
        super(callback, args);
    }

    @Override
    public CommandType getCmd() {
        return CommandType.Record_PerformanceReport;
    }

    @Override
    public String getRequestName() {
        return RecordPerformanceReportReq.class.getSimpleName();
    }

    @Override
    public ByteBuffer encodeBody(Object... args) {
        RecordPerformanceReportReq recordPerformanceReportReq = new RecordPerformanceReportReq();
        // The list is cast raw, so its element types are not checked here. An empty argument array
        // throws ArrayIndexOutOfBoundsException before anything is serialized.
        recordPerformanceReportReq.setRecords((List) args[0]);

        return ThriftMessageUtil.serialize(recordPerformanceReportReq);
    }

    @Override
    public Class<? extends TBase> getResponseClass() {
        return RecordPerformanceReportRsp.class;
    }

    @Override
    public boolean isValid(TBase object) {
        return true;
    }
}
