/*
 * Fetches one announcement's detail. encodeBody sets the news id from args[0] on a
 * GetNewsDetailReq and serializes it with ThriftMessageUtil.serialize, the reply is read as
 * GetNewsDetailRsp, and isValid accepts any non-null reply.
 */
package com.qualatec.cloudcampus.net.protocol.business;

import com.qualatec.thrift.cloudcampus.GetNewsDetailReq;
import com.qualatec.thrift.cloudcampus.GetNewsDetailRsp;

import java.nio.ByteBuffer;

import org.apache.thrift.TBase;

import com.qualatec.cloudcampus.net.protocol.BaseProtocol;
import com.qualatec.cloudcampus.net.protocol.ThriftMessageUtil;
import com.qualatec.thrift.common.CommandType;

public class GetNewsDetailProtocol extends BaseProtocol{

	public GetNewsDetailProtocol(Object... args) {
		super(args);
	}

	@Override
	public CommandType getCmd() {
		return CommandType.Cmd_End;
	}

	@Override
	public String getRequestName() {
		return GetNewsDetailReq.class.getSimpleName();
	}

	@Override
	public Class<? extends TBase> getResponseClass() {
		return GetNewsDetailRsp.class;
	}

	@Override
	public ByteBuffer encodeBody(Object... args) {
		GetNewsDetailReq req = new GetNewsDetailReq();
		// args[0] must be a Long: 12 passed as an Integer fails the cast, while 12L passes.
		req.setNewsId((Long)args[0]);
		return ThriftMessageUtil.serialize(req);
	}

	@Override
	public boolean isValid(TBase response) {
		GetNewsDetailRsp rsp = (GetNewsDetailRsp)response;
		return rsp != null;
	}
	

}
