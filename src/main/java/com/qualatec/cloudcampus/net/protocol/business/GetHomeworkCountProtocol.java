/*
 * Asks for the homework count with an empty GetHomeworkCountReq serialized by
 * ThriftMessageUtil.serialize. The reply type is GetHomeworkCountRsp, and isValid needs a non-null
 * reply whose getHomeworkCount is also non-null.
 */
package com.qualatec.cloudcampus.net.protocol.business;

import com.qualatec.thrift.cloudcampus.GetHomeworkCountReq;
import com.qualatec.thrift.cloudcampus.GetHomeworkCountRsp;

import java.nio.ByteBuffer;

import org.apache.thrift.TBase;

import com.qualatec.cloudcampus.net.protocol.BaseProtocol;
import com.qualatec.cloudcampus.net.protocol.ThriftMessageUtil;
import com.qualatec.thrift.common.CommandType;

/**
 * 作业数量
 * 
 *
 */
public class GetHomeworkCountProtocol extends BaseProtocol {

	public GetHomeworkCountProtocol(Object... args) {
		super(args);
	}

	@Override
	public CommandType getCmd() {
		// Returns Cmd_End, the same constant that several other protocols in this package return;
		// their request and response classes differ.
		return CommandType.Cmd_End;
	}

	@Override
	public String getRequestName() {
		return GetHomeworkCountReq.class.getSimpleName();
	}

	@Override
	public Class<? extends TBase> getResponseClass() {
		return GetHomeworkCountRsp.class;
	}

	@Override
	public ByteBuffer encodeBody(Object... args) {
		GetHomeworkCountReq req = new GetHomeworkCountReq();
		
		return ThriftMessageUtil.serialize(req);
	}

	@Override
	public boolean isValid(TBase response) {
		GetHomeworkCountRsp rsp = (GetHomeworkCountRsp)response;
		return rsp != null&&rsp.getHomeworkCount()!=null;
	}
}
