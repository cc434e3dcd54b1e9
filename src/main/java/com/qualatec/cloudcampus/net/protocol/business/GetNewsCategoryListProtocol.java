/*
 * Requests the news category list: a Boolean from the first argument sets isHome on a
 * GetNewsCategoryListReq, which is serialized. The reply is decoded as GetNewsCategoryListRsp.
 */
package com.qualatec.cloudcampus.net.protocol.business;

import com.qualatec.cloudcampus.net.NetworkManager.ResponseCallback;
import com.qualatec.cloudcampus.net.protocol.BaseProtocol;
import com.qualatec.cloudcampus.net.protocol.ThriftMessageUtil;
import com.qualatec.thrift.common.CommandType;
import com.qualatec.thrift.plugin.GetNewsCategoryListReq;
import com.qualatec.thrift.plugin.GetNewsCategoryListRsp;

import java.nio.ByteBuffer;

import org.apache.thrift.TBase;

/** 获取资讯列表 */
public class GetNewsCategoryListProtocol extends BaseProtocol {

	/**
	 * Takes the arguments as a plain Object[] rather than varargs, so callers must pass an array.
	 * A call with a callback followed by loose values resolves to the varargs constructor below,
	 * which then receives the callback as its first argument.
	 */
	public GetNewsCategoryListProtocol(ResponseCallback<TBase> callback, Object[] args) {
		super(callback, args);
	}

	public GetNewsCategoryListProtocol(Object... args) {
		super(args);
	}

	@Override
	public CommandType getCmd() {
		return CommandType.Cmd_End;
	}

	@Override
	public String getRequestName() {
		return GetNewsCategoryListReq.class.getSimpleName();
	}

	/**
	 * args[0] must be a Boolean; for example, true sets isHome to true, and any other type throws
	 * ClassCastException.
	 */
	@Override
	public ByteBuffer encodeBody(Object... args) {
		GetNewsCategoryListReq req = new GetNewsCategoryListReq();
		req.setIsHome((Boolean) args[0]);
		return ThriftMessageUtil.serialize(req);
	}

	@Override
	public Class<? extends TBase> getResponseClass() {
		return GetNewsCategoryListRsp.class;
	}

	/**
	 * Valid whenever a response object exists.
	 */
	@Override
	public boolean isValid(TBase response) {
		return response != null;
	}

}
