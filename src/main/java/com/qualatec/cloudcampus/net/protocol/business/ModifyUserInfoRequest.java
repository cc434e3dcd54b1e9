/*
 * Serializes ten positional arguments into a ModifyUserInfoReq for the Cmd_End command and expects
 * a ModifyUserInfoRsp back. It overrides needsToken to return true, and isValid accepts every
 * reply.
 */
package com.qualatec.cloudcampus.net.protocol.business;

import com.qualatec.cloudcampus.net.NetworkManager;
import com.qualatec.cloudcampus.net.protocol.BaseProtocol;
import com.qualatec.cloudcampus.net.protocol.ThriftMessageUtil;
import com.qualatec.thrift.cloudcampus.ModifyUserInfoReq;
import com.qualatec.thrift.cloudcampus.ModifyUserInfoRsp;
import com.qualatec.thrift.common.CommandType;
import com.qualatec.thrift.common.Gender;

import java.nio.ByteBuffer;

import org.apache.thrift.TBase;

public class ModifyUserInfoRequest extends BaseProtocol {
    public ModifyUserInfoRequest(NetworkManager.ResponseCallback callback, Object... args) {
        super(callback, args);
    }
    @Override
    public CommandType getCmd() {
        return CommandType.Cmd_End;
    }

    @Override
    public String getRequestName() {
        return ModifyUserInfoReq.class.getSimpleName();
    }


    @Override
    public ByteBuffer encodeBody(Object... args) {
        ModifyUserInfoReq modifyUserInfoReq = new ModifyUserInfoReq();
        // Each index maps to one field: 0 mask, 1 action id, 2 verify code, 3 password, 4 Gender,
        // 5 tel, 6 birthday, 7 custom id, 8 bind flag, 9 nickname. Every index is read
        // unconditionally, so all ten slots must be present.
        modifyUserInfoReq.setModifyMask((long)(args[0]));
        modifyUserInfoReq.setActionId((long)(args[1]));
        modifyUserInfoReq.setVerifyCode((String)(args[2]));
        modifyUserInfoReq.setPassword((String)(args[3]));
        modifyUserInfoReq.setGender((Gender)(args[4]));
        modifyUserInfoReq.setTel((String)(args[5]));
        modifyUserInfoReq.setBirthday((String)(args[6]));
        modifyUserInfoReq.setCustomId((String)(args[7]));
        // args[8] must be a Boolean; a null here throws NullPointerException when unboxed. The
        // String slots, by contrast, let null pass their casts.
        modifyUserInfoReq.setIsBind((boolean)(args[8]));
        modifyUserInfoReq.setNickname((String)(args[9]));
        return ThriftMessageUtil.serialize(modifyUserInfoReq);
    }

    @Override
    public Class<? extends TBase> getResponseClass() {
        return ModifyUserInfoRsp.class;
    }

    @Override
    public boolean isValid(TBase object) {
        return true;
    }

    @Override
    public boolean needsToken() {
        return true;
    }
}
