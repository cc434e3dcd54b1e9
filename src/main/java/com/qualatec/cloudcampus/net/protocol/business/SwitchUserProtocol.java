/*
 * Switches the active user. encodeBody serializes a SwitchUserReq holding the target user id, and
 * getCmd returns Get_SwitchUserRole. The reply decodes as SwitchUserRsp and is accepted when
 * non-null.
 */
package com.qualatec.cloudcampus.net.protocol.business;

import com.qualatec.cloudcampus.net.NetworkManager.ResponseCallback;
import com.qualatec.cloudcampus.net.protocol.BaseProtocol;
import com.qualatec.cloudcampus.net.protocol.ThriftMessageUtil;
import com.qualatec.thrift.cloudcampus.SwitchUserReq;
import com.qualatec.thrift.cloudcampus.SwitchUserRsp;
import com.qualatec.thrift.common.CommandType;

import java.nio.ByteBuffer;

import org.apache.thrift.TBase;

public class SwitchUserProtocol extends BaseProtocol {

	public SwitchUserProtocol( ResponseCallback callback,Object...args) {
        super(callback,args);
	}

	@Override
	public CommandType getCmd() {
		return CommandType.Get_SwitchUserRole;
	}

	@Override
	public String getRequestName() {
		return SwitchUserReq.class.getSimpleName();
	}

	/**
	 * args[0] must be a Long user id; an Integer fails the cast, so pass 5L rather than 5.
	 */
	@Override
	public ByteBuffer encodeBody(Object... args) {
		SwitchUserReq req = new SwitchUserReq();
		req.setUserId((Long) args[0]);
		return ThriftMessageUtil.serialize(req);
	}

	@Override
	public Class<? extends TBase> getResponseClass() {
		return SwitchUserRsp.class;
	}

	/**
	 * Only a null response fails.
	 */
	@Override
	public boolean isValid(TBase base) {
		return base != null;
	}

}
