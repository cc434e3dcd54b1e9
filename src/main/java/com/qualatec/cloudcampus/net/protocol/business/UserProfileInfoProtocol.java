/*
 * Fetches one user's profile. encodeBody serializes a GetUserProfileInfoReq with a user id,
 * replies decode as GetUserProfileInfoRsp, and needsToken returns true. isValid passes the reply
 * and its person field to StringUtils.isNotEmpty and requires both checks to succeed.
 */
package com.qualatec.cloudcampus.net.protocol.business;

import com.qualatec.common.util.StringUtils;
import com.qualatec.cloudcampus.net.NetworkManager.ResponseCallback;
import com.qualatec.cloudcampus.net.protocol.BaseProtocol;
import com.qualatec.cloudcampus.net.protocol.ThriftMessageUtil;
import com.qualatec.thrift.cloudcampus.GetUserProfileInfoReq;
import com.qualatec.thrift.cloudcampus.GetUserProfileInfoRsp;
import com.qualatec.thrift.common.CommandType;

import java.nio.ByteBuffer;

import org.apache.thrift.TBase;

/**
 * 个人详情
 * 
 */
public class UserProfileInfoProtocol extends BaseProtocol {

	public UserProfileInfoProtocol(ResponseCallback callBack,
			Object... params) {
		super(callBack,params);
	}

	@Override
	public CommandType getCmd() {
		return CommandType.Cmd_End;
	}

	@Override
	public String getRequestName() {
		return GetUserProfileInfoReq.class.getSimpleName();
	}

	@Override
	public ByteBuffer encodeBody(Object... params) {
		GetUserProfileInfoReq req = new GetUserProfileInfoReq();
		// params[0] must be a Long user id.
		req.setUserId((Long) params[0]);
		return ThriftMessageUtil.serialize(req );
	}

	@Override
	public Class<? extends TBase> getResponseClass() {
		return GetUserProfileInfoRsp.class;
	}

	@Override
	public boolean isValid(TBase response) {
		GetUserProfileInfoRsp rsp = (GetUserProfileInfoRsp) response;
		// The && stops at the first failed check, so rsp.person is read only after the reply
		// itself passes isNotEmpty.
		return  StringUtils.isNotEmpty(rsp) && StringUtils.isNotEmpty(rsp.person);
	}
	
	@Override
	public boolean needsToken() {
		return true;
	}
}
