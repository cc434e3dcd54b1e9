/*
 * Asks the server to send a short message to a phone number. encodeBody serializes a
 * SendShortMsgReq with the number and an Integer type, and getCmd returns Send_ShortMsg. The reply
 * decodes as SendShortMsgRsp and passes isValid when it is non-null.
 */
package com.qualatec.cloudcampus.net.protocol.business;

import com.qualatec.cloudcampus.net.NetworkManager.ResponseCallback;
import com.qualatec.cloudcampus.net.protocol.BaseProtocol;
import com.qualatec.cloudcampus.net.protocol.ThriftMessageUtil;
import com.qualatec.thrift.cloudcampus.SendShortMsgReq;
import com.qualatec.thrift.cloudcampus.SendShortMsgRsp;
import com.qualatec.thrift.common.CommandType;

import java.nio.ByteBuffer;

import org.apache.thrift.TBase;

public class SendShortMsgProtocol extends BaseProtocol {

    public SendShortMsgProtocol(ResponseCallback callback, Object ...args) {
        super(callback,args);
    }

    @Override
    public CommandType getCmd() {
        return CommandType.Send_ShortMsg;
    }

    @Override
    public String getRequestName() {
        return SendShortMsgReq.class.getSimpleName();
    }

    /**
     * args[0] is the phone number String and args[1] an Integer type. An int literal autoboxes to
     * Integer, but a Long fails the cast.
     */
    @Override
    public ByteBuffer encodeBody(Object... args) {
        SendShortMsgReq req = new SendShortMsgReq();
        req.setPhoneNumber((String)args[0]);
        req.setType((Integer)args[1]);
        return ThriftMessageUtil.serialize(req);
    }

    @Override
    public Class<? extends TBase> getResponseClass() {
        return SendShortMsgRsp.class;
    }

    /**
     * The response's contents are not checked, only that it exists.
     */
    @Override
    public boolean isValid(TBase tBase) {
        return tBase != null;
    }

}
