/*
 * Encodes a school-notice deletion: a notice id and an isPre flag go into a DelSchoolNoticeReq,
 * which is serialized. DelSchoolNoticeRsp is named as the reply type.
 */
package com.qualatec.cloudcampus.net.protocol.business;

import com.qualatec.cloudcampus.net.NetworkManager.ResponseCallback;
import com.qualatec.cloudcampus.net.protocol.BaseProtocol;
import com.qualatec.cloudcampus.net.protocol.ThriftMessageUtil;
import com.qualatec.thrift.cloudcampus.DelSchoolNoticeReq;
import com.qualatec.thrift.cloudcampus.DelSchoolNoticeRsp;
import com.qualatec.thrift.common.CommandType;

import java.nio.ByteBuffer;

import org.apache.thrift.TBase;

/**
 * 删除学校通知
 * 
 */
public class DelSchoolNoticeProtocol extends BaseProtocol {

    public DelSchoolNoticeProtocol(ResponseCallback callback, Object... args) {
        super(callback, args);
    }

    @Override
    public CommandType getCmd() {
        return null;
    }

    @Override
    public String getRequestName() {
        return DelSchoolNoticeReq.class.getSimpleName();
    }

    /**
     * Uses the same argument layout as the notice deletion request: args[0] is a Long id and
     * args[1] a Boolean. For example, {8L, false} sets noticeId 8 and isPre false; a wrong type at
     * either index throws ClassCastException.
     */
    @Override
    public ByteBuffer encodeBody(Object... args) {
        DelSchoolNoticeReq req = new DelSchoolNoticeReq();
        // noticeId
        req.setNoticeId((Long) args[0]);
        // ispre
        req.setIsPre((Boolean) args[1]);

        return ThriftMessageUtil.serialize(req);
    }

    @Override
    public Class<? extends TBase> getResponseClass() {
        return DelSchoolNoticeRsp.class;
    }

    /**
     * Every response passes, without inspection.
     */
    @Override
    public boolean isValid(TBase response) {
        return true;
    }

}
