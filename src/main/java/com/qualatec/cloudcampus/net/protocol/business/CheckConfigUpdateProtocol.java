/*
 * Builds the configuration-update check request: the constructor hands its callback and arguments
 * to BaseProtocol, and encodeBody puts a list into a CheckConfigUpdateReq and serializes it for
 * Get_ConfigUpdate. The reply is read as CheckConfigUpdateRsp.
 */
package com.qualatec.cloudcampus.net.protocol.business;

import com.qualatec.cloudcampus.net.NetworkManager.ResponseCallback;
import com.qualatec.cloudcampus.net.protocol.BaseProtocol;
import com.qualatec.cloudcampus.net.protocol.ThriftMessageUtil;
import com.qualatec.thrift.cloudcampus.CheckConfigUpdateReq;
import com.qualatec.thrift.cloudcampus.CheckConfigUpdateRsp;
import com.qualatec.thrift.common.CommandType;

import java.nio.ByteBuffer;
import java.util.List;

import org.apache.thrift.TBase;

/**
 * 检查配置更新
 * 
 */
public class CheckConfigUpdateProtocol extends BaseProtocol {

    public CheckConfigUpdateProtocol(ResponseCallback callback, Object... args) {
        super(callback, args);
    }

    @Override
    public CommandType getCmd() {
        return CommandType.Get_ConfigUpdate;
    }

    @Override
    public String getRequestName() {
        return CheckConfigUpdateReq.class.getSimpleName();
    }

    /**
     * args[0] must be a List or null, and a null is passed on as null. Any other type throws
     * ClassCastException, and an empty args array throws ArrayIndexOutOfBoundsException.
     */
    @Override
    public ByteBuffer encodeBody(Object... args) {
        CheckConfigUpdateReq req = new CheckConfigUpdateReq();
        req.setCheckConfigs(args[0] != null ? (List) args[0] : null);

        return ThriftMessageUtil.serialize(req);
    }

    /**
     * Only a null response is rejected; a response with empty fields still counts as valid.
     */
    @Override
    public boolean isValid(TBase response) {
        return response != null;
    }

    @Override
    public Class<? extends TBase> getResponseClass() {
        return CheckConfigUpdateRsp.class;
    }

}
