/*
 * Builds the change-user-info request. getCmd and getRequestName identify it, and encodeBody packs
 * six positional arguments into a ChangeUserInfoReq and serializes it with ThriftMessageUtil.
 * getResponseClass names ChangeUserInfoRsp as the type the reply is decoded into.
 */
package com.qualatec.cloudcampus.net.protocol.business;

import com.qualatec.cloudcampus.net.NetworkManager.ResponseCallback;
import com.qualatec.cloudcampus.net.protocol.BaseProtocol;
import com.qualatec.cloudcampus.net.protocol.ThriftMessageUtil;
import com.qualatec.thrift.cloudcampus.ChangeUserInfoReq;
import com.qualatec.thrift.cloudcampus.ChangeUserInfoRsp;
import com.qualatec.thrift.cloudcampus.ProfileItem;
import com.qualatec.thrift.common.CommandType;

import java.nio.ByteBuffer;

import org.apache.thrift.TBase;

public class ChangeUserInfoProtocol extends BaseProtocol {
    public ChangeUserInfoProtocol(ResponseCallback callback,Object ...args) {
        super(callback,args);
    }

    @Override
    public CommandType getCmd() {
        return CommandType.ChangeUserInfo;
    }

    @Override
    public String getRequestName() {
        return ChangeUserInfoReq.class.getSimpleName();
    }

    /**
     * Arguments are read by position: ProfileItem type, new value String, old value String, Long
     * action id, content String, then user name String. A wrong type throws ClassCastException at
     * its cast, and fewer than six arguments throw ArrayIndexOutOfBoundsException.
     */
    @Override
    public ByteBuffer encodeBody(Object... args) {
        ChangeUserInfoReq req = new ChangeUserInfoReq();
        req.setType((ProfileItem)args[0]);
        req.setNewValue((String)args[1]);
        req.setOldValue((String)args[2]);
        req.setActionId((Long)args[3]);
        req.setContent((String)args[4]);
        req.setUserName((String)args[5]);
        return ThriftMessageUtil.serialize(req);
    }

    @Override
    public Class<? extends TBase> getResponseClass() {
        return ChangeUserInfoRsp.class;
    }

    /**
     * Accepts every decoded response, including null, so no field of ChangeUserInfoRsp is checked
     * here.
     */
    @Override
    public boolean isValid(TBase tBase) {
        return true;
    }
}
