/*
 * Fetches one homework's detail. encodeBody puts the homework id from args[0] into a
 * GetHomeworkDetailReq and serializes it, and the reply is read as GetHomeworkDetailRsp from the
 * homeworkcheck package. isValid accepts the reply only when its paperList passes
 * StringUtils.isNotEmpty.
 */
package com.qualatec.cloudcampus.net.protocol.business;

import com.qualatec.thrift.homeworkcheck.GetHomeworkDetailReq;
import com.qualatec.thrift.homeworkcheck.GetHomeworkDetailRsp;

import java.nio.ByteBuffer;

import org.apache.thrift.TBase;

import com.qualatec.common.util.StringUtils;
import com.qualatec.cloudcampus.net.protocol.BaseProtocol;
import com.qualatec.cloudcampus.net.protocol.ThriftMessageUtil;
import com.qualatec.thrift.common.CommandType;

public class GetHomeworkDetailProtocol extends BaseProtocol{
	
	/**
	 * Takes only args; unlike some protocols here, this class has no callback constructor.
	 */
	public GetHomeworkDetailProtocol(Object... args) {
		super(args);
	}
	
	@Override
	public CommandType getCmd() {
		return CommandType.Cmd_End;
	}

	@Override
	public Class<? extends TBase> getResponseClass() {
		return GetHomeworkDetailRsp.class;
	}

	@Override
	public String getRequestName() {
		return GetHomeworkDetailReq.class.getSimpleName();
	}

	@Override
	public ByteBuffer encodeBody(Object... args) {
		GetHomeworkDetailReq req = new GetHomeworkDetailReq();
		// args[0] must be a Long; a boxed Integer fails the cast with ClassCastException.
		req.setHomeworkId((Long)args[0]);
		return ThriftMessageUtil.serialize(req);
	}

	@Override
	public boolean isValid(TBase response) {
		GetHomeworkDetailRsp rsp = (GetHomeworkDetailRsp)response;
		return StringUtils.isNotEmpty(rsp.paperList);
	}
}
