/*
 * Encodes a verification-code check: two positional arguments become the action id and code text
 * of a CheckVerifyCodeReq. The request is serialized and sent under Check_VerifCode, and the reply
 * is decoded as CheckVerifyCodeRsp.
 */
package com.qualatec.cloudcampus.net.protocol.business;

import com.qualatec.cloudcampus.net.NetworkManager.ResponseCallback;
import com.qualatec.cloudcampus.net.protocol.BaseProtocol;
import com.qualatec.cloudcampus.net.protocol.ThriftMessageUtil;
import com.qualatec.thrift.cloudcampus.CheckVerifyCodeReq;
import com.qualatec.thrift.cloudcampus.CheckVerifyCodeRsp;
import com.qualatec.thrift.common.CommandType;

import java.nio.ByteBuffer;

import org.apache.thrift.TBase;

/** 验证验证码 */
public class CheckVerifyCodeProtocol extends BaseProtocol {

	public CheckVerifyCodeProtocol(ResponseCallback callback, Object... args) {
		super(callback, args);
	}

	@Override
	public CommandType getCmd() {
		return CommandType.Check_VerifCode;
	}

	@Override
	public String getRequestName() {
		return CheckVerifyCodeReq.class.getSimpleName();
	}

	/**
	 * Order matters: args[0] must be a Long and args[1] a String. For example, {7L, "4821"} sets
	 * actionId 7 and content "4821"; swapping them throws ClassCastException.
	 */
	@Override
	public ByteBuffer encodeBody(Object... args) {
		CheckVerifyCodeReq req = new CheckVerifyCodeReq();
		req.setActionId((Long) args[0]);
		req.setContent((String) args[1]);
		return ThriftMessageUtil.serialize(req);
	}

	@Override
	public Class<? extends TBase> getResponseClass() {
		return CheckVerifyCodeRsp.class;
	}

	/**
	 * Accepts any response without inspecting it, null included.
	 */
	@Override
	public boolean isValid(TBase response) {
		return true;
	}
}
