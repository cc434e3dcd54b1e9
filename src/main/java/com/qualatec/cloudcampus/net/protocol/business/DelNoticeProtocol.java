/*
 * Deletes a notice: a notice id and an isPre flag are packed into a DelNoticeReq and serialized
 * for Del_Notice. The reply is decoded as DelNoticeRsp.
 */
package com.qualatec.cloudcampus.net.protocol.business;

import com.qualatec.cloudcampus.net.NetworkManager.ResponseCallback;
import com.qualatec.cloudcampus.net.protocol.BaseProtocol;
import com.qualatec.cloudcampus.net.protocol.ThriftMessageUtil;
import com.qualatec.thrift.cloudcampus.DelNoticeReq;
import com.qualatec.thrift.cloudcampus.DelNoticeRsp;
import com.qualatec.thrift.common.CommandType;

import java.nio.ByteBuffer;

import org.apache.thrift.TBase;

/** 删除我发送的 Del_Notice */
public class DelNoticeProtocol extends BaseProtocol {

    public DelNoticeProtocol(ResponseCallback callback, Object... args) {
        super(callback, args);
    }

    @Override
    public CommandType getCmd() {
        return CommandType.Del_Notice;
    }

    @Override
    public String getRequestName() {
        return DelNoticeReq.class.getSimpleName();
    }

    /**
     * Argument order is fixed: args[0] is the Long notice id and args[1] the Boolean isPre flag,
     * e.g. {30L, true}. Fewer than two arguments throws ArrayIndexOutOfBoundsException, and a
     * wrong type at either index throws ClassCastException.
     */
    @Override
    public ByteBuffer encodeBody(Object... args) {
        DelNoticeReq req = new DelNoticeReq();
        // noticeId
        req.setNoticeId((Long) args[0]);
        // ispre
        req.setIsPre((Boolean) args[1]);

        return ThriftMessageUtil.serialize(req);
    }

    @Override
    public Class<? extends TBase> getResponseClass() {
        return DelNoticeRsp.class;
    }

    /**
     * Accepts every response unchecked.
     */
    @Override
    public boolean isValid(TBase response) {
        return true;
    }

}
