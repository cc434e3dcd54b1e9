/*
 * Requests the system notices. An empty GetSystemNoticeReq is serialized, replies decode as
 * GetSystemNoticeRsp, and any non-null reply counts as valid.
 */
package com.qualatec.cloudcampus.net.protocol.business;

import com.qualatec.cloudcampus.net.protocol.BaseProtocol;
import com.qualatec.cloudcampus.net.protocol.ThriftMessageUtil;
import com.qualatec.thrift.cloudcampus.GetSystemNoticeReq;
import com.qualatec.thrift.cloudcampus.GetSystemNoticeRsp;
import com.qualatec.thrift.common.CommandType;

import java.nio.ByteBuffer;

import org.apache.thrift.TBase;

/**
 * 系统公告
 * 
 */
public class SystemNoticeProtocol extends BaseProtocol {

	public SystemNoticeProtocol( Object... params) {
		super( params);
	}

	@Override
	public CommandType getCmd() {
		return CommandType.Cmd_End;
	}

	@Override
	public String getRequestName() {
		return GetSystemNoticeReq.class.getSimpleName();
	}

	@Override
	public ByteBuffer encodeBody(Object... params) {
		// The request takes no fields, so whatever params are passed do not change the body.
		GetSystemNoticeReq req = new GetSystemNoticeReq();
		return ThriftMessageUtil.serialize(req);
	}

	@Override
	public Class<? extends TBase> getResponseClass() {
		return GetSystemNoticeRsp.class;
	}

	@Override
	public boolean isValid(TBase response) {
		return response!=null;
	}

}
