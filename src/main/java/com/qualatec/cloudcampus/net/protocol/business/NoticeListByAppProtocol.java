/*
 * Requests a notice list by app. encodeBody builds a GetNoticeListByAPPReq from a
 * NoticePageContext and a Boolean flag and serializes it, and replies are read as
 * GetNoticeListByAPPRsp. getCmd returns Cmd_End, and any non-null reply is accepted.
 */
package com.qualatec.cloudcampus.net.protocol.business;

import com.qualatec.cloudcampus.net.protocol.BaseProtocol;
import com.qualatec.cloudcampus.net.protocol.ThriftMessageUtil;
import com.qualatec.thrift.cloudcampus.GetNoticeListByAPPReq;
import com.qualatec.thrift.cloudcampus.GetNoticeListByAPPRsp;
import com.qualatec.thrift.cloudcampus.NoticePageContext;
import com.qualatec.thrift.common.CommandType;

import java.nio.ByteBuffer;

import org.apache.thrift.TBase;

/**
 * 通知
 * 
 */
public class NoticeListByAppProtocol extends BaseProtocol {

    public NoticeListByAppProtocol( Object... params) {
        super( params);
    }

    @Override
    public CommandType getCmd() {
        return CommandType.Cmd_End;
    }

    @Override
    public String getRequestName() {
        return GetNoticeListByAPPReq.class.getSimpleName();
    }

    @Override
    public ByteBuffer encodeBody(Object... params) {
        GetNoticeListByAPPReq req = new GetNoticeListByAPPReq();
        // Unlike NoticeFeedProtocol, params[0] here must be a NoticePageContext, not a
        // CommonPageContext; passing the other type throws ClassCastException. params[1] is the
        // Boolean isMyUnchecked flag.
        req.setContext((NoticePageContext) params[0]);
        req.setIsMyUnchecked((Boolean) params[1]);
        return ThriftMessageUtil.serialize(req);
    }

    @Override
    public Class<? extends TBase> getResponseClass() {
        return GetNoticeListByAPPRsp.class;
    }

    @Override
    public boolean isValid(TBase response) {
        return null != response;
    }

}
