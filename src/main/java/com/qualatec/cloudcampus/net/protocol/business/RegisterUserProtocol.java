/*
 * Registers a user. encodeBody fills a RegisterUserReq with tel, verify code, password and action
 * id and serializes it. isValid accepts the decoded RegisterUserRsp only when it names a login
 * user and carries user info.
 */
package com.qualatec.cloudcampus.net.protocol.business;

import com.qualatec.common.util.StringUtils;
import com.qualatec.cloudcampus.net.protocol.BaseProtocol;
import com.qualatec.cloudcampus.net.protocol.ThriftMessageUtil;
import com.qualatec.thrift.common.CommandType;
import com.qualatec.thrift.cloudcampus.RegisterUserReq;
import com.qualatec.thrift.cloudcampus.RegisterUserRsp;

import java.nio.ByteBuffer;

import org.apache.thrift.TBase;

public class RegisterUserProtocol extends BaseProtocol{
    public RegisterUserProtocol(Object ...args) {
        super(args);
    }
    @Override
    public CommandType getCmd() {
        return CommandType.Cmd_End;
    }

    @Override
    public String getRequestName() {
        return RegisterUserReq.class.getSimpleName();
    }

    /**
     * Arguments are read as three Strings and then a Long, in that order; a missing fourth
     * argument throws ArrayIndexOutOfBoundsException.
     */
    @Override
    public ByteBuffer encodeBody(Object... args) {
        RegisterUserReq req = new RegisterUserReq();
        req.setTel((String) args[0]);
        req.setVerifyCode((String) args[1]);
        req.setPassword((String) args[2]);
        req.setActionId((Long) args[3]);
        return ThriftMessageUtil.serialize(req);
    }

    @Override
    public Class<? extends TBase> getResponseClass() {
        return RegisterUserRsp.class;
    }

    /**
     * Valid only when the response passes StringUtils.isNotEmpty, loginUserId is nonzero and
     * userInfoList passes isNotEmpty. For example, a loginUserId of 0 gives false whatever the
     * list holds.
     */
    @Override
    public boolean isValid(TBase tBase) {
        boolean valid = false;
        if (StringUtils.isNotEmpty(tBase)) {
            RegisterUserRsp rsp = (RegisterUserRsp) tBase;
            if (rsp.loginUserId != 0 && StringUtils.isNotEmpty(rsp.userInfoList)) {
                valid = true;
            }
        }
        return valid;
    }
}
