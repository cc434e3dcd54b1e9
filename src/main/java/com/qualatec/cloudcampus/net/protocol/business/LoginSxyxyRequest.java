/*
 * Sends a LoginReqSXYXY carrying a single long id under the Cmd_End command and expects a LoginRsp
 * back; any non-null reply counts as valid.
 */
package com.qualatec.cloudcampus.net.protocol.business;

import com.qualatec.cloudcampus.net.protocol.BaseProtocol;
import com.qualatec.cloudcampus.net.protocol.ThriftMessageUtil;
import com.qualatec.thrift.cloudcampus.LoginReqSXYXY;
import com.qualatec.thrift.cloudcampus.LoginRsp;
import com.qualatec.thrift.common.CommandType;

import java.nio.ByteBuffer;

import org.apache.thrift.TBase;

public class LoginSxyxyRequest extends BaseProtocol {
    public LoginSxyxyRequest(Object... args) {
        super(args);
    }

    @Override
    public CommandType getCmd() {
        return CommandType.Cmd_End;
    }

    @Override
    public String getRequestName() {
        return LoginReqSXYXY.class.getSimpleName();
    }

    @Override
    public ByteBuffer encodeBody(Object... args) {
        LoginReqSXYXY loginReqSXYXY = new LoginReqSXYXY();
        // args[0] must be a boxed Long. An Integer such as 7 fails the (long) cast with
        // ClassCastException, and null throws NullPointerException on unboxing.
        loginReqSXYXY.setSxhjyUserId((long) args[0]);
        return ThriftMessageUtil.serialize(loginReqSXYXY);
    }

    @Override
    public Class<? extends TBase> getResponseClass() {
        return LoginRsp.class;
    }

    @Override
    public boolean isValid(TBase object) {
        return object != null;
    }
}
