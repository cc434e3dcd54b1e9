/*
 * Clears a named user counter: the key string given as the first argument is placed in a
 * ClearCountReq, serialized and sent as Clear_UserCount. ClearCountRsp is the reply type.
 */
package com.qualatec.cloudcampus.net.protocol.business;

import com.qualatec.cloudcampus.net.NetworkManager.ResponseCallback;
import com.qualatec.cloudcampus.net.protocol.BaseProtocol;
import com.qualatec.cloudcampus.net.protocol.ThriftMessageUtil;
import com.qualatec.thrift.common.CommandType;
import com.qualatec.thrift.plugin.ClearCountReq;
import com.qualatec.thrift.plugin.ClearCountRsp;

import java.nio.ByteBuffer;

import org.apache.thrift.TBase;

/** 清除计数器 Clear_UserCount */
public class ClearCountProtocol extends BaseProtocol {

	public ClearCountProtocol(ResponseCallback callback, Object... args) {
		super(callback, args);
	}

	@Override
	public CommandType getCmd() {
		return CommandType.Clear_UserCount;
	}

	@Override
	public String getRequestName() {
		return ClearCountReq.class.getSimpleName();
	}

	/**
	 * args[0] must be a String or null; other types throw ClassCastException, and an empty args
	 * array throws ArrayIndexOutOfBoundsException.
	 */
	@Override
	public ByteBuffer encodeBody(Object... args) {
		ClearCountReq req = new ClearCountReq();
		req.setKey((String) args[0]);
		return ThriftMessageUtil.serialize(req);
	}

	@Override
	public Class<? extends TBase> getResponseClass() {
		return ClearCountRsp.class;
	}

	/**
	 * The reply is never checked, so even a null response passes.
	 */
	@Override
	public boolean isValid(TBase response) {
		return true;
	}

}
