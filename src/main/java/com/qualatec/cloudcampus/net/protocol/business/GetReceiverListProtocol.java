/*
 * Requests the receiver list. encodeBody serializes an empty GetReceiverListReq, getResponseClass
 * names GetReceiverListRsp for decoding the reply, and isValid accepts any non-null response. The
 * two constructors differ only in whether a ResponseCallback is handed to BaseProtocol.
 */
package com.qualatec.cloudcampus.net.protocol.business;

import com.qualatec.cloudcampus.net.NetworkManager.ResponseCallback;
import com.qualatec.cloudcampus.net.protocol.BaseProtocol;
import com.qualatec.cloudcampus.net.protocol.ThriftMessageUtil;
import com.qualatec.thrift.cloudcampus.GetReceiverListReq;
import com.qualatec.thrift.cloudcampus.GetReceiverListRsp;
import com.qualatec.thrift.common.CommandType;

import java.nio.ByteBuffer;

import org.apache.thrift.TBase;

public class GetReceiverListProtocol extends BaseProtocol{

    public GetReceiverListProtocol(ResponseCallback callback, Object ...args) {
        super(callback, args);
    }

    public GetReceiverListProtocol(Object ...args) {
        super(args);
    }
    @Override
    public CommandType getCmd() {
        return CommandType.Cmd_End;
    }

    @Override
    public String getRequestName() {
        return GetReceiverListReq.class.getSimpleName();
    }

    /**
     * Arguments are ignored, so every call sends the same request with no fields set.
     */
    @Override
    public ByteBuffer encodeBody(Object... args) {
        GetReceiverListReq req = new GetReceiverListReq();
        return ThriftMessageUtil.serialize(req);
    }

    @Override
    public Class<? extends TBase> getResponseClass() {
        return GetReceiverListRsp.class;
    }

    /**
     * Only a null response is rejected; the list content is not inspected.
     */
    @Override
    public boolean isValid(TBase tBase) {
        return tBase != null;
    }
}
