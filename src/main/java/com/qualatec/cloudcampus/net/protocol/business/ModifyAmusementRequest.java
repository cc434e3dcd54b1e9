/*
 * Wraps an amusement id and an AmusementInfo into a ModifyAmusementReq, serialized by
 * ThriftMessageUtil and sent with CommandType.Unknown; the reply is read as a ModifyAmusementRsp.
 * isValid accepts every reply, including null.
 */
package com.qualatec.cloudcampus.net.protocol.business;

import com.qualatec.cloudcampus.net.protocol.BaseProtocol;
import com.qualatec.cloudcampus.net.protocol.ThriftMessageUtil;
import com.qualatec.thrift.cloudcampus.AmusementInfo;
import com.qualatec.thrift.cloudcampus.ModifyAmusementReq;
import com.qualatec.thrift.cloudcampus.ModifyAmusementRsp;
import com.qualatec.thrift.common.CommandType;

import java.nio.ByteBuffer;

import org.apache.thrift.TBase;

public class ModifyAmusementRequest extends BaseProtocol {
    public ModifyAmusementRequest(Object... args) {
        super(args);
    }

    @Override
    public CommandType getCmd() {
        return CommandType.Unknown;
    }

    @Override
    public String getRequestName() {
        return ModifyAmusementReq.class.getSimpleName();
    }

    @Override
    public ByteBuffer encodeBody(Object... args) {
        ModifyAmusementReq modifyAmusementReq = new ModifyAmusementReq();
        // The argument order is id, then info. The id must arrive boxed as a Long, and args[1]
        // must be an AmusementInfo or null, or the cast throws ClassCastException.
        modifyAmusementReq.setActId((long)args[0]);
        modifyAmusementReq.setBase((AmusementInfo) args[1]);
        return ThriftMessageUtil.serialize(modifyAmusementReq);
    }

    @Override
    public Class<? extends TBase> getResponseClass() {
        return ModifyAmusementRsp.class;
    }

    @Override
    public boolean isValid(TBase object) {
        return true;
    }

}
