/*
 * Sends a short message to a new phone number. encodeBody serializes a SendShortMsgToNewNumberReq
 * carrying only the number, unlike SendShortMsgProtocol, which also sends a type. The reply
 * decodes as SendShortMsgToNewNumberRsp and passes when non-null.
 */
package com.qualatec.cloudcampus.net.protocol.business;

import com.qualatec.cloudcampus.net.NetworkManager.ResponseCallback;
import com.qualatec.cloudcampus.net.protocol.BaseProtocol;
import com.qualatec.cloudcampus.net.protocol.ThriftMessageUtil;
import com.qualatec.thrift.cloudcampus.SendShortMsgToNewNumberReq;
import com.qualatec.thrift.cloudcampus.SendShortMsgToNewNumberRsp;
import com.qualatec.thrift.common.CommandType;

import java.nio.ByteBuffer;

import org.apache.thrift.TBase;

public class SendShortMsgToNewNumberProtocol extends BaseProtocol{

    public SendShortMsgToNewNumberProtocol(ResponseCallback callback, Object ...args) {
        super(callback,args);
    }
    @Override
    public CommandType getCmd() {
        return CommandType.Cmd_End;
    }

    @Override
    public String getRequestName() {
        return SendShortMsgToNewNumberReq.class.getSimpleName();
    }

    /**
     * Only args[0] is read, as the phone number String; extra arguments are ignored, and an empty
     * array throws ArrayIndexOutOfBoundsException.
     */
    @Override
    public ByteBuffer encodeBody(Object... args) {
        SendShortMsgToNewNumberReq req = new SendShortMsgToNewNumberReq();
        req.setPhoneNumber((String) args[0]);
        return ThriftMessageUtil.serialize(req);
    }

    @Override
    public Class<? extends TBase> getResponseClass() {
        return SendShortMsgToNewNumberRsp.class;
    }

    /**
     * Null is the only response rejected.
     */
    @Override
    public boolean isValid(TBase tBase) {
        return tBase != null;
    }
}
