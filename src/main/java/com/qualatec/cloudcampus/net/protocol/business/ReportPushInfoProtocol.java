/*
 * Reports push information to the server. encodeBody serializes a ReportPushInfoReq holding one
 * client id String, getCmd tags it as Report_PushInfo, and the reply is decoded as
 * ReportPushInfoRsp.
 */
package com.qualatec.cloudcampus.net.protocol.business;

import com.qualatec.cloudcampus.net.NetworkManager.ResponseCallback;
import com.qualatec.cloudcampus.net.protocol.BaseProtocol;
import com.qualatec.cloudcampus.net.protocol.ThriftMessageUtil;
import com.qualatec.thrift.cloudcampus.ReportPushInfoReq;
import com.qualatec.thrift.cloudcampus.ReportPushInfoRsp;
import com.qualatec.thrift.common.CommandType;

import java.nio.ByteBuffer;

import org.apache.thrift.TBase;

public class ReportPushInfoProtocol extends BaseProtocol {
    public ReportPushInfoProtocol(ResponseCallback callback, Object... args) {
        super(callback, args);
    }

    @Override
    public CommandType getCmd() {
        return CommandType.Report_PushInfo;
    }

    @Override
    public String getRequestName() {
        return ReportPushInfoReq.class.getSimpleName();
    }

    /**
     * args[0] must be the client id String; other arguments are ignored.
     */
    @Override
    public ByteBuffer encodeBody(Object... args) {
        ReportPushInfoReq req = new ReportPushInfoReq();
        req.setClientId((String) args[0]);
        return ThriftMessageUtil.serialize(req);
    }

    @Override
    public Class<? extends TBase> getResponseClass() {
        return ReportPushInfoRsp.class;
    }

    /**
     * Any response, null included, is treated as valid.
     */
    @Override
    public boolean isValid(TBase tBase) {
        return true;
    }
}
