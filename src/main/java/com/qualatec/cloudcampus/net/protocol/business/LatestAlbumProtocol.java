/*
 * Requests a user's latest album. encodeBody sets a user id on a GetUserLatestAlbumReq and
 * serializes it, getCmd reports GetUserLatestAlbum, and replies are read as GetUserLatestAlbumRsp.
 * A reply is accepted only when it exists and its photo URL list is non-null.
 */
package com.qualatec.cloudcampus.net.protocol.business;

import com.qualatec.cloudcampus.net.NetworkManager.ResponseCallback;
import com.qualatec.cloudcampus.net.protocol.BaseProtocol;
import com.qualatec.cloudcampus.net.protocol.ThriftMessageUtil;
import com.qualatec.thrift.cloudcampus.GetUserLatestAlbumReq;
import com.qualatec.thrift.cloudcampus.GetUserLatestAlbumRsp;
import com.qualatec.thrift.common.CommandType;

import java.nio.ByteBuffer;

import org.apache.thrift.TBase;

/**
 * 个人相册
 * 
 */
public class LatestAlbumProtocol extends BaseProtocol {

	public LatestAlbumProtocol(ResponseCallback callBack,
			Object... params) {
		super(callBack,params);
	}

	@Override
	public CommandType getCmd() {
		return CommandType.GetUserLatestAlbum;
	}

	@Override
	public String getRequestName() {
		return GetUserLatestAlbumReq.class.getSimpleName();
	}

	@Override
	public ByteBuffer encodeBody(Object... params) {
		GetUserLatestAlbumReq req = new GetUserLatestAlbumReq();
		// params[0] must be a Long user id; any further parameters are ignored.
		req.setUserId((Long) params[0]);
		return ThriftMessageUtil.serialize(req );
	}

	@Override
	public Class<? extends TBase> getResponseClass() {
		return GetUserLatestAlbumRsp.class;
	}

	@Override
	public boolean isValid(TBase response) {
		GetUserLatestAlbumRsp rsp = (GetUserLatestAlbumRsp) response;
		// An empty but non-null photo URL list still counts as valid, so callers handle the
		// no-photos case themselves.
		return rsp != null && rsp.getPhotoUrls()!= null;
	}

}
