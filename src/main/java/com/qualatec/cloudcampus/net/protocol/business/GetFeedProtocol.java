/*
 * Fetches a single feed item by id: the Long id becomes the feedId of a GetFeedReq, which is
 * serialized for Get_Feed. The reply is decoded as GetFeedRsp.
 */
package com.qualatec.cloudcampus.net.protocol.business;

import com.qualatec.cloudcampus.net.NetworkManager.ResponseCallback;
import com.qualatec.cloudcampus.net.protocol.BaseProtocol;
import com.qualatec.cloudcampus.net.protocol.ThriftMessageUtil;
import com.qualatec.thrift.cloudcampus.GetFeedReq;
import com.qualatec.thrift.cloudcampus.GetFeedRsp;
import com.qualatec.thrift.common.CommandType;

import java.nio.ByteBuffer;

import org.apache.thrift.TBase;

/** 获取feed */
public class GetFeedProtocol extends BaseProtocol {

	public GetFeedProtocol(ResponseCallback callback, Object... args) {
		super(callback, args);
	}

	@Override
	public CommandType getCmd() {
		return CommandType.Get_Feed;
	}

	@Override
	public String getRequestName() {
		return GetFeedReq.class.getSimpleName();
	}

	/**
	 * args[0] must be a Long; for example, 900L sets feedId 900, while an Integer throws
	 * ClassCastException.
	 */
	@Override
	public ByteBuffer encodeBody(Object... args) {
		GetFeedReq req = new GetFeedReq();
		req.setFeedId((Long) args[0]);
		return ThriftMessageUtil.serialize(req);
	}

	@Override
	public Class<? extends TBase> getResponseClass() {
		return GetFeedRsp.class;
	}

	/**
	 * Only a null reply is rejected.
	 */
	@Override
	public boolean isValid(TBase response) {
		return response != null;
	}

}
