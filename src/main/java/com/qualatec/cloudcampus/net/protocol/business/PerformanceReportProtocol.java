/*
 * Requests a paged performance report for a class and subject under Get_PerformanceReport. It uses
 * the same request and response types as ClassPerformanceReportProtocol but also fills in the
 * subject and page context. Replies decode as GetPerformanceReportRsp and pass only when non-null
 * with a non-null reports field.
 */
package com.qualatec.cloudcampus.net.protocol.business;

import com.qualatec.cloudcampus.net.NetworkManager.ResponseCallback;
import com.qualatec.cloudcampus.net.protocol.BaseProtocol;
import com.qualatec.cloudcampus.net.protocol.ThriftMessageUtil;
import com.qualatec.thrift.cloudcampus.GetPerformanceReportReq;
import com.qualatec.thrift.cloudcampus.GetPerformanceReportRsp;
import com.qualatec.thrift.common.CommandType;
import com.qualatec.thrift.common.CommonPageContext;

import java.nio.ByteBuffer;

import org.apache.thrift.TBase;

public class PerformanceReportProtocol extends BaseProtocol {

    public PerformanceReportProtocol(ResponseCallback callBack,
                                     Object... params) {
        super(callBack, params);
    }

    public PerformanceReportProtocol(Object... params) {
        super(params);
    }

    @Override
    public CommandType getCmd() {
        return CommandType.Get_PerformanceReport;
    }

    @Override
    public ByteBuffer encodeBody(Object... params) {
        GetPerformanceReportReq req = new GetPerformanceReportReq();
        req.setClassId((Long) params[0]);
        // A null params[1] is sent as subject 0; otherwise it must be a Byte. For example, Byte 3
        // becomes subjectId 3, while an Integer would throw ClassCastException.
        req.setSubjectId(params[1] != null ? ((Byte) params[1]).byteValue() : (byte) 0);
        // params[2] is the CommonPageContext, so callers pass three arguments: class id, subject
        // or null, and page context.
        req.setContext((CommonPageContext) params[2]);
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

    @Override
    public String getRequestName() {
        return GetPerformanceReportReq.class.getSimpleName();
    }

}
