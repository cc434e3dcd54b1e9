/*
 * Fetches the banner list for one banner type. encodeBody serializes a GetBannerListReq holding a
 * Long type, and replies are decoded as GetBannerListRsp and accepted whenever they are non-null.
 */
package com.qualatec.cloudcampus.net.protocol.business;

import com.qualatec.cloudcampus.net.NetworkManager.ResponseCallback;
import com.qualatec.cloudcampus.net.protocol.BaseProtocol;
import com.qualatec.cloudcampus.net.protocol.ThriftMessageUtil;
import com.qualatec.thrift.cloudcampus.GetBannerListReq;
import com.qualatec.thrift.cloudcampus.GetBannerListRsp;
import com.qualatec.thrift.common.CommandType;

import java.nio.ByteBuffer;

import org.apache.thrift.TBase;

public class GetBannerListProtocol extends BaseProtocol {

	/**
	 * The second parameter is a plain Object[], not varargs, so this constructor is matched only
	 * when the arguments come as an explicit array. A call like (callback, 1L) resolves to the
	 * varargs constructor below, with the callback as args[0].
	 */
	public GetBannerListProtocol(ResponseCallback<TBase> callback,Object[] args) {
		super(callback, args);
	}

	public GetBannerListProtocol(Object ...args) {
		super(args);
	}

    @Override
    public CommandType getCmd() {
        return CommandType.Cmd_End;
    }

	@Override
	public String getRequestName() {
		return GetBannerListReq.class.getSimpleName();
	}

	/**
	 * args[0] must be a Long banner type; passing 1 instead of 1L fails the cast.
	 */
	@Override
	public ByteBuffer encodeBody(Object... args) {
		GetBannerListReq req = new GetBannerListReq();
		req.setType((Long) args[0]);
		return ThriftMessageUtil.serialize(req);
	}

	@Override
	public Class<? extends TBase> getResponseClass() {
		return GetBannerListRsp.class;
	}

	@Override
	public boolean isValid(TBase base) {
		return base != null;
	}

}
