/*
 * Asks for the top-news list with an empty GetNewsTop10Req serialized by
 * ThriftMessageUtil.serialize. The reply is read as GetNewsTop10Rsp, and isValid accepts any
 * non-null reply.
 */
package com.qualatec.cloudcampus.net.protocol.business;

import com.qualatec.thrift.cloudcampus.GetNewsTop10Req;
import com.qualatec.thrift.cloudcampus.GetNewsTop10Rsp;

import java.nio.ByteBuffer;

import org.apache.thrift.TBase;

import com.qualatec.cloudcampus.net.NetworkManager.ResponseCallback;
import com.qualatec.cloudcampus.net.protocol.BaseProtocol;
import com.qualatec.cloudcampus.net.protocol.ThriftMessageUtil;
import com.qualatec.thrift.common.CommandType;

/**
 * 最新十条新闻
 * 
 * 
 */
public class GetNewsTop10Protocol extends BaseProtocol {

    public GetNewsTop10Protocol(Object... args) {
        super(args);
    }

    /**
     * Takes a callback typed on TBase, alongside the args-only constructor.
     */
    public GetNewsTop10Protocol(ResponseCallback<TBase> callback, Object... args) {
        super(callback, args);
    }

    @Override
    public CommandType getCmd() {
        return CommandType.Cmd_End;
    }

    @Override
    public String getRequestName() {
        return GetNewsTop10Req.class.getSimpleName();
    }

    @Override
    public Class<? extends TBase> getResponseClass() {
        return GetNewsTop10Rsp.class;
    }

    @Override
    public ByteBuffer encodeBody(Object... args) {
        GetNewsTop10Req req = new GetNewsTop10Req();
        // args are ignored, so every call sends the same empty request body.
        return ThriftMessageUtil.serialize(req);
    }

    @Override
    public boolean isValid(TBase response) {
        // The response is not cast to GetNewsTop10Rsp, so only its nullness is checked.
        if (response != null) {
            return true;
        } else
            return false;
    }
}
