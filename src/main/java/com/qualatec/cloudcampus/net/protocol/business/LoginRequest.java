/*
 * Builds the Login command. encodeBody packs five positional string arguments into a LoginReq and
 * serializes it with ThriftMessageUtil, and the reply is read as a LoginRsp. isValid accepts a
 * reply only when it is non-null and carries a non-empty user info list.
 */
package com.qualatec.cloudcampus.net.protocol.business;

import com.qualatec.common.util.StringUtils;
import com.qualatec.cloudcampus.net.NetworkManager;
import com.qualatec.cloudcampus.net.protocol.BaseProtocol;
import com.qualatec.cloudcampus.net.protocol.ThriftMessageUtil;
import com.qualatec.thrift.cloudcampus.LoginReq;
import com.qualatec.thrift.cloudcampus.LoginRsp;
import com.qualatec.thrift.common.CommandType;

import java.nio.ByteBuffer;

import org.apache.thrift.TBase;

public class LoginRequest extends BaseProtocol {
    public LoginRequest(NetworkManager.ResponseCallback<TBase> callback, Object... args) {
        super(callback, args);
    }

    @Override
    public CommandType getCmd() {
        return CommandType.Login;
    }

    @Override
    public ByteBuffer encodeBody(Object... args) {
        LoginReq loginReq = new LoginReq();
        // The order is fixed: user name, password, token, refresh token, SDK token. Fewer than
        // five args throws ArrayIndexOutOfBoundsException, and a non-String element throws
        // ClassCastException.
        loginReq.setUserName((String) args[0]);
        loginReq.setPassword((String) args[1]);
        loginReq.setToken((String) args[2]);
        loginReq.setRefresh_token((String) args[3]);
        loginReq.setSdk_token((String) args[4]);
        return ThriftMessageUtil.serialize(loginReq);
    }

    @Override
    public String getRequestName() {
        return LoginReq.class.getSimpleName();
    }

    @Override
    public Class<? extends TBase> getResponseClass() {
        return LoginRsp.class;
    }

    @Override
    public boolean isValid(TBase object) {
        LoginRsp loginRsp = (LoginRsp) object;
        // The null check runs first, so getUserInfoList is never called on a null reply.
        return loginRsp != null && StringUtils.isNotEmpty(loginRsp.getUserInfoList());
    }
}
