/*
 * Refuses a homework answer. encodeBody wraps a homework id and a reason in a RefuseAnswerReq from
 * the homeworkcheck Thrift types and serializes it, and the reply is decoded as RefuseAnswerRsp.
 * Only the args constructor exists, so no ResponseCallback is given to BaseProtocol.
 */
package com.qualatec.cloudcampus.net.protocol.business;

import com.qualatec.cloudcampus.net.protocol.BaseProtocol;
import com.qualatec.cloudcampus.net.protocol.ThriftMessageUtil;
import com.qualatec.thrift.common.CommandType;
import com.qualatec.thrift.homeworkcheck.RefuseAnswerReq;
import com.qualatec.thrift.homeworkcheck.RefuseAnswerRsp;

import java.nio.ByteBuffer;

import org.apache.thrift.TBase;

public class RefuseAnswerProtocol extends BaseProtocol {

    public RefuseAnswerProtocol(Object ...args) {
        super(args);
    }
    @Override
    public CommandType getCmd() {
        return CommandType.Cmd_End;
    }

    @Override
    public String getRequestName() {
        return RefuseAnswerReq.class.getSimpleName();
    }

    /**
     * args[0] is a Long homework id and args[1] the reason String; a missing second argument
     * throws ArrayIndexOutOfBoundsException.
     */
    @Override
    public ByteBuffer encodeBody(Object... args) {
        RefuseAnswerReq req = new RefuseAnswerReq();
        req.setHomeworkId((Long) args[0]);
        req.setReason((String) args[1]);
        return ThriftMessageUtil.serialize(req);
    }

    @Override
    public Class<? extends TBase> getResponseClass() {
        return RefuseAnswerRsp.class;
    }

    /**
     * Accepts any response without inspecting it.
     */
    @Override
    public boolean isValid(TBase tBase) {
        return true;
    }
}
