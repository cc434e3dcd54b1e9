/*
 * Deletes a homework item: the id given as the first argument is set on a DelHomeworkReq,
 * serialized and sent as Del_Homework. The reply type is DelHomeworkRsp.
 */
package com.qualatec.cloudcampus.net.protocol.business;

import com.qualatec.cloudcampus.net.NetworkManager.ResponseCallback;
import com.qualatec.cloudcampus.net.protocol.BaseProtocol;
import com.qualatec.cloudcampus.net.protocol.ThriftMessageUtil;
import com.qualatec.thrift.cloudcampus.DelHomeworkReq;
import com.qualatec.thrift.cloudcampus.DelHomeworkRsp;
import com.qualatec.thrift.common.CommandType;

import java.nio.ByteBuffer;

import org.apache.thrift.TBase;

/** 删除作业 Del_Homework */
public class DelHomeworkProtocol extends BaseProtocol {

    public DelHomeworkProtocol(ResponseCallback callback, Object... args) {
        super(callback, args);
    }

    @Override
    public CommandType getCmd() {
        return CommandType.Del_Homework;
    }

    @Override
    public String getRequestName() {
        return DelHomeworkReq.class.getSimpleName();
    }

    /**
     * Only args[0] is read, and extra arguments are ignored. It must be a Long, not an Integer:
     * passing 12 throws ClassCastException, while 12L sets homeworkId to 12.
     */
    @Override
    public ByteBuffer encodeBody(Object... args) {
        DelHomeworkReq req = new DelHomeworkReq();
        // homeworkId
        req.setHomeworkId((Long) args[0]);

        return ThriftMessageUtil.serialize(req);
    }

    @Override
    public Class<? extends TBase> getResponseClass() {
        return DelHomeworkRsp.class;
    }

    /**
     * Returns true without looking at the response, so a null reply is also treated as valid.
     */
    @Override
    public boolean isValid(TBase response) {
        return true;
    }

}
