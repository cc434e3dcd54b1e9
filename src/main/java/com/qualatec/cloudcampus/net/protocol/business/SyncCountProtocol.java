/*
 * Polls sync counts under command Get_Syncpush. An empty SyncCountReq is serialized, the reply is
 * decoded as SyncCountRsp, and it is valid only when it and its count list are non-null.
 */
package com.qualatec.cloudcampus.net.protocol.business;

import com.qualatec.cloudcampus.net.NetworkManager.ResponseCallback;
import com.qualatec.cloudcampus.net.protocol.BaseProtocol;
import com.qualatec.cloudcampus.net.protocol.ThriftMessageUtil;
import com.qualatec.thrift.common.CommandType;
import com.qualatec.thrift.plugin.SyncCountReq;
import com.qualatec.thrift.plugin.SyncCountRsp;

import java.nio.ByteBuffer;

import org.apache.thrift.TBase;

public class SyncCountProtocol extends BaseProtocol {

    public SyncCountProtocol(Object... paras) {
        super( paras);
    }

    /**
     * Takes params as a plain array rather than varargs, so callers must pass an Object[]
     * explicitly. Calling with a callback followed by loose arguments resolves to the varargs
     * constructor instead, which then treats the callback as the first parameter.
     */
    public SyncCountProtocol(ResponseCallback callBack, Object[] params) {
        super( callBack,params);
    }

    @Override
    public CommandType getCmd() {
        return CommandType.Get_Syncpush;
    }

    @Override
    public ByteBuffer encodeBody(Object... params) {
        SyncCountReq req = new SyncCountReq();
        // No parameter is read; the request goes out with no fields set.
        return ThriftMessageUtil.serialize(req);
    }

    @Override
    public Class<? extends TBase> getResponseClass() {
        return SyncCountRsp.class;
    }

    @Override
    public boolean isValid(TBase response) {
        SyncCountRsp rsp = (SyncCountRsp) response;
        return rsp != null && rsp.getCountList() != null;
    }

    @Override
    public String getRequestName() {
        return SyncCountReq.class.getSimpleName();
    }

}
