/*
 * Fetches one teacher's information. encodeBody serializes a GetTeacherInfoReq carrying a teacher
 * id, getCmd reports Unknown, and replies decode as GetTeacherInfoRsp.
 */
package com.qualatec.cloudcampus.net.protocol.business;

import com.qualatec.cloudcampus.net.protocol.BaseProtocol;
import com.qualatec.cloudcampus.net.protocol.ThriftMessageUtil;
import com.qualatec.thrift.common.CommandType;
import com.qualatec.thrift.homeworkcheck.GetTeacherInfoReq;
import com.qualatec.thrift.homeworkcheck.GetTeacherInfoRsp;

import java.nio.ByteBuffer;

import org.apache.thrift.TBase;

/**
 * 老师信息
 *
 */
public class TeacherInfoProtocol extends BaseProtocol {

    public TeacherInfoProtocol(Object... params) {
        super(params);
    }

    @Override
    public CommandType getCmd() {
        return CommandType.Unknown;
    }

    @Override
    public String getRequestName() {
        return GetTeacherInfoReq.class.getSimpleName();
    }

    @Override
    public ByteBuffer encodeBody(Object... params) {
        GetTeacherInfoReq req = new GetTeacherInfoReq();
        // params[0] must be a Long teacher id.
        req.setTeacherId((Long) params[0]);
        return ThriftMessageUtil.serialize(req);
    }

    @Override
    public Class<? extends TBase> getResponseClass() {
        return GetTeacherInfoRsp.class;
    }

    @Override
    public boolean isValid(TBase response) {
        // Accepts every reply, null included, so code that reads GetTeacherInfoRsp fields must
        // check for null itself.
        return true;
    }

}
