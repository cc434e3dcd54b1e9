/*
 * Builds the request for a user's favorite list: encodeBody packs a paging context and a user id
 * into a GetFavoriteListReq and serializes it through ThriftMessageUtil. Replies are decoded as
 * GetFavoriteListRsp and accepted whenever one arrives.
 */
package com.qualatec.cloudcampus.net.protocol.business;

import com.qualatec.cloudcampus.net.NetworkManager;
import com.qualatec.cloudcampus.net.protocol.BaseProtocol;
import com.qualatec.cloudcampus.net.protocol.ThriftMessageUtil;
import com.qualatec.thrift.cloudcampus.GetFavoriteListReq;
import com.qualatec.thrift.cloudcampus.GetFavoriteListRsp;
import com.qualatec.thrift.common.CommandType;
import com.qualatec.thrift.common.CommonPageContext;

import java.nio.ByteBuffer;

import org.apache.thrift.TBase;

public class GetFavoriteListProtocol extends BaseProtocol{

	public GetFavoriteListProtocol(NetworkManager.ResponseCallback callback, Object... args) {
		super(callback, args);
	}

	@Override
	public CommandType getCmd() {
		return CommandType.Get_FavoriteList;
	}

	@Override
	public String getRequestName() { 
		return GetFavoriteListReq.class.getSimpleName();
	}

	@Override
	public ByteBuffer encodeBody(Object... args) {
		GetFavoriteListReq req = new GetFavoriteListReq();
        // Arguments are positional: args[0] must be a CommonPageContext and args[1] a Long user
        // id. A wrong type throws ClassCastException, and a shorter array throws
        // ArrayIndexOutOfBoundsException.
        req.setContext((CommonPageContext) args[0]);         //context
        req.setUserId((Long)args[1]);
		return ThriftMessageUtil.serialize(req);
	}

	@Override
	public Class<? extends TBase> getResponseClass() {
		return GetFavoriteListRsp.class;
	}

	@Override
	public boolean isValid(TBase hostResponse) {
		// Only presence is checked here; the contents of the reply are not inspected.
		return hostResponse != null;
	}

}
