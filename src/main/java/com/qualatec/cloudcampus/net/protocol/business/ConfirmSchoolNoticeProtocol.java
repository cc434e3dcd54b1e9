/*
 * Builds the request that confirms a school notice. encodeBody wraps one notice id in a
 * ConfirmSchoolNoticeReq and serializes it through ThriftMessageUtil, and getResponseClass tells
 * the caller to decode the reply as ConfirmSchoolNoticeRsp.
 */
package com.qualatec.cloudcampus.net.protocol.business;

import com.qualatec.cloudcampus.net.NetworkManager.ResponseCallback;
import com.qualatec.cloudcampus.net.protocol.BaseProtocol;
import com.qualatec.cloudcampus.net.protocol.ThriftMessageUtil;
import com.qualatec.thrift.cloudcampus.ConfirmSchoolNoticeReq;
import com.qualatec.thrift.cloudcampus.ConfirmSchoolNoticeRsp;
import com.qualatec.thrift.common.CommandType;

import java.nio.ByteBuffer;

import org.apache.thrift.TBase;

public class ConfirmSchoolNoticeProtocol extends BaseProtocol {

    public ConfirmSchoolNoticeProtocol(ResponseCallback callback, Object... args) {
        super(callback, args);
    }

    @Override
    public CommandType getCmd() {
        return null;
    }

    @Override
    public String getRequestName() {
        return ConfirmSchoolNoticeReq.class.getSimpleName();
    }

    /**
     * args[0] must be a Long notice id; any further arguments are ignored, and an Integer in that
     * slot fails the cast with ClassCastException.
     */
    @Override
    public ByteBuffer encodeBody(Object... args) {
        ConfirmSchoolNoticeReq req = new ConfirmSchoolNoticeReq();
        req.setNoticeId((Long) args[0]);
        return ThriftMessageUtil.serialize(req);
    }

    @Override
    public Class<? extends TBase> getResponseClass() {
        return ConfirmSchoolNoticeRsp.class;
    }

    /**
     * Every response counts as valid, null included.
     */
    @Override
    public boolean isValid(TBase tBase) {
        return true;
    }
}
