/*
 * Requests a performance report for one class. encodeBody puts a class id into a
 * GetPerformanceReportReq and serializes it, getCmd tags it as Get_PerformanceReport, and
 * GetPerformanceReportRsp is the reply type. A reply counts as valid only when it is non-null and
 * its reports field is set, so an empty but non-null list still passes.
 */
package com.qualatec.cloudcampus.net.protocol.business;

import com.qualatec.cloudcampus.net.NetworkManager.ResponseCallback;
import com.qualatec.cloudcampus.net.protocol.BaseProtocol;
import com.qualatec.cloudcampus.net.protocol.ThriftMessageUtil;
import com.qualatec.thrift.cloudcampus.GetPerformanceReportReq;
import com.qualatec.thrift.cloudcampus.GetPerformanceReportRsp;
import com.qualatec.thrift.common.CommandType;

import java.nio.ByteBuffer;

import org.apache.thrift.TBase;

public class ClassPerformanceReportProtocol extends BaseProtocol {

    /**
     * Takes a ResponseCallback along with the parameters. The other constructor omits the
     * callback, and both pass their arguments to BaseProtocol unchanged.
     */
    public ClassPerformanceReportProtocol(ResponseCallback callBack,
                                          Object... params) {
        super(callBack, params);
    }

    public ClassPerformanceReportProtocol(Object... params) {
        super(params);
    }

    @Override
    public CommandType getCmd() {
        return CommandType.Get_PerformanceReport;
    }

    @Override
    public String getRequestName() {
        return GetPerformanceReportReq.class.getSimpleName();
    }

    @Override
    public ByteBuffer encodeBody(Object... params) {
        GetPerformanceReportReq req = new GetPerformanceReportReq();
        // params[0] must be a Long class id. Only the class id is set here; the subject and page
        // context that PerformanceReportProtocol fills are not set.
        req.setClassId((Long) params[0]);
        return ThriftMessageUtil.serialize(req);
    }

    @Override
    public Class<? extends TBase> getResponseClass() {
        return GetPerformanceReportRsp.class;
    }

    @Override
    public boolean isValid(TBase response) {
        GetPerformanceReportRsp rsp = (GetPerformanceReportRsp) response;
        return rsp != null && rsp.reports != null;
    }

}
