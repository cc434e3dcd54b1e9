/*
 * Requests one page of the homework list. encodeBody fills a GetHomeworkListReq from three
 * positional args and serializes it with ThriftMessageUtil.serialize, and the reply is read as
 * GetHomeworkListRsp. isValid needs a non-null reply with a homework list, and needsToken returns
 * true.
 */
package com.qualatec.cloudcampus.net.protocol.business;

import com.qualatec.thrift.cloudcampus.GetHomeworkListReq;
import com.qualatec.thrift.cloudcampus.GetHomeworkListRsp;
import com.qualatec.thrift.common.CommonPageContext;

import java.nio.ByteBuffer;

import org.apache.thrift.TBase;

import com.qualatec.cloudcampus.net.NetworkManager.ResponseCallback;
import com.qualatec.cloudcampus.net.protocol.BaseProtocol;
import com.qualatec.cloudcampus.net.protocol.ThriftMessageUtil;
import com.qualatec.thrift.common.CommandType;

/**
 * 作业列表
 * 
 * 
 */
public class GetHomeworkListProtocol extends BaseProtocol {

    public GetHomeworkListProtocol(Object... args) {
        super(args);
    }

    public GetHomeworkListProtocol(ResponseCallback callback, Object... args) {
        super(callback, args);
    }

    @Override
    public CommandType getCmd() {
        return CommandType.Get_HomeworkList;
    }

    @Override
    public String getRequestName() {
        return GetHomeworkListReq.class.getSimpleName();
    }

    @Override
    public Class<? extends TBase> getResponseClass() {
        return GetHomeworkListRsp.class;
    }

    @Override
    public ByteBuffer encodeBody(Object... args) {
        GetHomeworkListReq req = new GetHomeworkListReq();
        // The order is fixed: args[0] is a CommonPageContext, args[1] a Boolean for isMyUnchecked,
        // and args[2] a Long class id. For example, (ctx, true, 3L) sets all three, while 3 as an
        // Integer fails the cast.
        req.setContext((CommonPageContext) args[0]);
        req.setIsMyUnchecked((Boolean) args[1]);
        req.setClassId((Long) args[2]);
        return ThriftMessageUtil.serialize(req);
    }

    @Override
    public boolean isValid(TBase response) {
        GetHomeworkListRsp rsp = (GetHomeworkListRsp) response;
        // An empty but non-null homework list still passes.
        return rsp != null && rsp.getHomeworkList() != null;
    }

    @Override
    public boolean needsToken() {
        return true;
    }
}
