/*
 * Requests a page of comment replies for one announcement. encodeBody fills a
 * GetNewsCommentListReq from three positional args and serializes it via
 * ThriftMessageUtil.serialize. The reply is read as GetNewsCommentListRsp, and isValid accepts it
 * when non-null.
 */
package com.qualatec.cloudcampus.net.protocol.business;

import com.qualatec.thrift.cloudcampus.GetNewsCommentListReq;
import com.qualatec.thrift.cloudcampus.GetNewsCommentListRsp;
import com.qualatec.thrift.common.CommonPageContext;

import java.nio.ByteBuffer;

import org.apache.thrift.TBase;

import com.qualatec.cloudcampus.net.protocol.BaseProtocol;
import com.qualatec.cloudcampus.net.protocol.ThriftMessageUtil;
import com.qualatec.thrift.common.CommandType;

/**
 * 公告评论回复
 * 
 * 
 */
public class GetNewsCommentListProtocol extends BaseProtocol {

	public GetNewsCommentListProtocol(Object... args) {
		super(args);
	}

	@Override
	public CommandType getCmd() {
		return CommandType.Cmd_End;
	}
	
	@Override
	public String getRequestName() {
		return GetNewsCommentListReq.class.getSimpleName();
	}

	@Override
	public Class<? extends TBase> getResponseClass() {
		return GetNewsCommentListRsp.class;
	}

	@Override
	public ByteBuffer encodeBody(Object... args) {
		GetNewsCommentListReq req = new GetNewsCommentListReq();
		req.setContext((CommonPageContext) args[0]);
		// args[1] must be a Long news id and args[2] a Short action type. A literal 1 is boxed as
		// an Integer, so it needs to be written (short) 1 to pass the cast.
		req.setNewsId((Long)args[1]);
		req.setActType((Short)args[2]);
		return ThriftMessageUtil.serialize(req);
	}

	@Override
	public boolean isValid(TBase response) {
		GetNewsCommentListRsp rsp = (GetNewsCommentListRsp)response;
		return rsp != null;
	}

}
