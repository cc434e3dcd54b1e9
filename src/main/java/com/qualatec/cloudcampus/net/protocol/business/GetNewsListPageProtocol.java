/*
 * Requests one page of announcements. encodeBody fills a GetNewsListPageReq from four positional
 * args and serializes it with ThriftMessageUtil.serialize, and the reply is read as
 * GetNewsListPageRsp. isValid accepts any non-null reply.
 */
package com.qualatec.cloudcampus.net.protocol.business;

import com.qualatec.thrift.cloudcampus.GetNewsListPageReq;
import com.qualatec.thrift.cloudcampus.GetNewsListPageRsp;
import com.qualatec.thrift.common.CommonPageContext;

import java.nio.ByteBuffer;

import org.apache.thrift.TBase;

import com.qualatec.cloudcampus.net.NetworkManager.ResponseCallback;
import com.qualatec.cloudcampus.net.protocol.BaseProtocol;
import com.qualatec.cloudcampus.net.protocol.ThriftMessageUtil;
import com.qualatec.thrift.common.CommandType;

/**
 * 公告列表
 * 
 */
public class GetNewsListPageProtocol extends BaseProtocol {

    public GetNewsListPageProtocol(Object... args) {
        super(args);
    }

    /**
     * Also hands a ResponseCallback to the BaseProtocol constructor.
     */
    public GetNewsListPageProtocol(ResponseCallback callback, Object... args) {
        super(callback, args);
    }

    @Override
    public CommandType getCmd() {
        return CommandType.Cmd_End;
    }

    @Override
    public String getRequestName() {
        return GetNewsListPageReq.class.getSimpleName();
    }

    @Override
    public Class<? extends TBase> getResponseClass() {
        return GetNewsListPageRsp.class;
    }

    @Override
    public ByteBuffer encodeBody(Object... args) {
        GetNewsListPageReq req = new GetNewsListPageReq();
        req.setContext((CommonPageContext) args[0]);
        // The types must match each cast exactly: args[1] is a Short action type, args[2] an
        // Integer page size, and args[3] a Long category id. For example, (ctx, (short) 0, 20, 5L)
        // passes, while 5 for the category id throws ClassCastException.
        req.setActionType((Short) args[1]);
        req.setPageSize((Integer) args[2]);
        req.setCategoryId((Long) args[3]);
        return ThriftMessageUtil.serialize(req);
    }

    @Override
    public boolean isValid(TBase response) {
        GetNewsListPageRsp rsp = (GetNewsListPageRsp) response;
        return rsp != null;
    }
}
