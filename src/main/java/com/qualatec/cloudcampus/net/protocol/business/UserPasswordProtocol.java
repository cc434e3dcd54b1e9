/*
 * Builds the request that sets a user's password. encodeBody copies the two constructor arguments
 * into a UserPasswordReq and serializes it through ThriftMessageUtil. UserPasswordRsp is the
 * expected response type, and any decoded response counts as valid.
 */
package com.qualatec.cloudcampus.net.protocol.business;

import com.qualatec.cloudcampus.net.NetworkManager.ResponseCallback;
import com.qualatec.cloudcampus.net.protocol.BaseProtocol;
import com.qualatec.cloudcampus.net.protocol.ThriftMessageUtil;
import com.qualatec.thrift.cloudcampus.UserPasswordReq;
import com.qualatec.thrift.cloudcampus.UserPasswordRsp;
import com.qualatec.thrift.common.CommandType;

import java.nio.ByteBuffer;

import org.apache.thrift.TBase;

/**
 * Sets a user's password: args are the Long user id and the String password.
 */
public class UserPasswordProtocol extends BaseProtocol {

    public UserPasswordProtocol(ResponseCallback callback, Object... args) {
        super(callback, args);
    }

    @Override
    public CommandType getCmd() {
        return CommandType.Cmd_End;
    }

    @Override
    public String getRequestName() {
        // The request name is the simple class name "UserPasswordReq".
        return UserPasswordReq.class.getSimpleName();
    }

    @Override
    public ByteBuffer encodeBody(Object... args) {
        UserPasswordReq req = new UserPasswordReq();
        // args[0] must be a Long and args[1] a String. Other types throw ClassCastException, and
        // fewer than two arguments throw ArrayIndexOutOfBoundsException.
        req.setUserId((Long) args[0]);
        req.setPassword((String) args[1]);
        return ThriftMessageUtil.serialize(req);
    }

    @Override
    public Class<? extends TBase> getResponseClass() {
        return UserPasswordRsp.class;
    }

    @Override
    public boolean isValid(TBase tBase) {
        // Only null is rejected; no field of the response is checked.
        return tBase != null;
    }
}
