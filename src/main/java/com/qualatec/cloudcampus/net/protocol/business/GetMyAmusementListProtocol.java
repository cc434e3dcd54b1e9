/*
 * Requests the user's circle list. encodeBody builds a GetMyAmusementListReq and serializes it
 * with ThriftMessageUtil.serialize, the reply is read as GetMyAmusementListRsp, and isValid
 * accepts any non-null reply.
 */
package com.qualatec.cloudcampus.net.protocol.business;

import com.qualatec.thrift.cloudcampus.GetMyAmusementListReq;
import com.qualatec.thrift.cloudcampus.GetMyAmusementListRsp;
import com.qualatec.thrift.common.CommonPageContext;

import java.nio.ByteBuffer;

import org.apache.thrift.TBase;

import com.qualatec.common.util.StringUtils;
import com.qualatec.cloudcampus.net.NetworkManager.ResponseCallback;
import com.qualatec.cloudcampus.net.protocol.BaseProtocol;
import com.qualatec.cloudcampus.net.protocol.ThriftMessageUtil;
import com.qualatec.thrift.common.CommandType;

/**
 * 获得我的圈子列表
 * 
 */
public class GetMyAmusementListProtocol extends BaseProtocol {

    public GetMyAmusementListProtocol(ResponseCallback callback, Object... args) {
        super(callback, args);
    }

    @Override
    public CommandType getCmd() {
        return CommandType.Get_AmusementList;
    }

    @Override
    public String getRequestName() {
        return GetMyAmusementListReq.class.getSimpleName();
    }

    @Override
    public Class<? extends TBase> getResponseClass() {
        return GetMyAmusementListRsp.class;
    }

    @Override
    public ByteBuffer encodeBody(Object... args) {
        GetMyAmusementListReq req = new GetMyAmusementListReq();
        // When StringUtils.isEmpty reports args[0] as empty, the context is sent as null;
        // otherwise args[0] must be a CommonPageContext.
        req.setContext(StringUtils.isEmpty(args[0]) ? null : (CommonPageContext) args[0]);
        // Page and number are always 0 here, and args[1] and args[2] are never read. args must
        // still hold at least four entries, since args[3] is the Boolean banner flag, as in (ctx,
        // x, y, true).
        req.setPage(0l);
        req.setNumber(0l);
        req.setQueryBanner((Boolean) args[3]);
        return ThriftMessageUtil.serialize(req);
    }

    @Override
    public boolean isValid(TBase response) {
        GetMyAmusementListRsp rsp = (GetMyAmusementListRsp) response;
        return rsp != null;
    }
}
