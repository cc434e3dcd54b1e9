/*
 * Reports statistics of a given type. encodeBody builds a ReportStatReq from an Integer type and a
 * content List from the analysis Thrift types and serializes it, and getCmd returns Report_Stat.
 * Replies decode as ReportStatRsp and pass when non-null; the constructors differ only in whether
 * a ResponseCallback goes to BaseProtocol.
 */
package com.qualatec.cloudcampus.net.protocol.business;

import com.qualatec.cloudcampus.net.NetworkManager.ResponseCallback;
import com.qualatec.cloudcampus.net.protocol.BaseProtocol;
import com.qualatec.cloudcampus.net.protocol.ThriftMessageUtil;
import com.qualatec.thrift.analysis.ReportStatReq;
import com.qualatec.thrift.analysis.ReportStatRsp;
import com.qualatec.thrift.common.CommandType;

import java.nio.ByteBuffer;
import java.util.List;

import org.apache.thrift.TBase;

public class ReportStatProtocol extends BaseProtocol {
    public ReportStatProtocol(ResponseCallback callback, Object... args) {
        super(callback, args);
    }

    public ReportStatProtocol(Object... args) {
        super(args);
    }

    @Override
    public CommandType getCmd() {
        return CommandType.Report_Stat;
    }

    @Override
    public String getRequestName() {
        return ReportStatReq.class.getSimpleName();
    }

    /**
     * args[0] must be an Integer, not a Long, or the cast throws ClassCastException; args[1] is
     * taken as a raw List.
     */
    @Override
    public ByteBuffer encodeBody(Object... args) {
        ReportStatReq req = new ReportStatReq();
        req.setType((Integer) args[0]);
        req.setContent((List) args[1]);
        return ThriftMessageUtil.serialize(req);
    }

    @Override
    public Class<? extends TBase> getResponseClass() {
        return ReportStatRsp.class;
    }

    /**
     * Rejects only a null response.
     */
    @Override
    public boolean isValid(TBase tBase) {
        return tBase != null;
    }
}
