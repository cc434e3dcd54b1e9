/*
 * Requests a page of the pre-notice list. encodeBody wraps a CommonPageContext in a
 * GetPreNoticeListReq and serializes it, getCmd reports Unknown, and replies are read as
 * GetPreNoticeListRsp. isValid returns true for every reply, null included, in line with its note
 * that an empty result may be returned.
 */
package com.qualatec.cloudcampus.net.protocol.business;

import com.qualatec.cloudcampus.net.protocol.BaseProtocol;
import com.qualatec.cloudcampus.net.protocol.ThriftMessageUtil;
import com.qualatec.thrift.cloudcampus.GetPreNoticeListReq;
import com.qualatec.thrift.cloudcampus.GetPreNoticeListRsp;
import com.qualatec.thrift.common.CommandType;
import com.qualatec.thrift.common.CommonPageContext;

import java.nio.ByteBuffer;

import org.apache.thrift.TBase;

public class PreNoticeListProtocol extends BaseProtocol {

    public PreNoticeListProtocol(Object... params) {
        super(params);
    }

    @Override
    public CommandType getCmd() {
        return CommandType.Unknown;
    }

    @Override
    public String getRequestName() {
        return GetPreNoticeListReq.class.getSimpleName();
    }

    @Override
    public ByteBuffer encodeBody(Object... params) {
        GetPreNoticeListReq req = new GetPreNoticeListReq();
        // params[0] must be the CommonPageContext; no other parameter is read.
        req.setContext((CommonPageContext) params[0]);
        return ThriftMessageUtil.serialize(req);
    }

    @Override
    public Class<? extends TBase> getResponseClass() {
        return GetPreNoticeListRsp.class;
    }

    /**
     * 空也可以返回
     */
    @Override
    public boolean isValid(TBase response) {
        // Because nothing is checked, code handling the reply must itself cope with a null or
        // empty response.
        return true;
    }
}
