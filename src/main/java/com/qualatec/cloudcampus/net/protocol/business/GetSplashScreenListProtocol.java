/*
 * Requests the splash screen list using the splashscreen Thrift types. encodeBody serializes an
 * empty GetSplashScreenListReq, and the reply is decoded as GetSplashScreenListRsp and accepted
 * whenever it is non-null.
 */
package com.qualatec.cloudcampus.net.protocol.business;

import com.qualatec.cloudcampus.net.NetworkManager.ResponseCallback;
import com.qualatec.cloudcampus.net.protocol.BaseProtocol;
import com.qualatec.cloudcampus.net.protocol.ThriftMessageUtil;
import com.qualatec.thrift.common.CommandType;
import com.qualatec.thrift.splashscreen.GetSplashScreenListReq;
import com.qualatec.thrift.splashscreen.GetSplashScreenListRsp;

import java.nio.ByteBuffer;

import org.apache.thrift.TBase;

public class GetSplashScreenListProtocol extends BaseProtocol {

	public GetSplashScreenListProtocol(ResponseCallback callback,
			Object... args) {
		super(callback, args);
	}

	@Override
	public CommandType getCmd() {
        return CommandType.Cmd_End;
    }

	@Override
	public String getRequestName() {
		return GetSplashScreenListReq.class.getSimpleName();
	}

	/**
	 * Takes no input from args, so every call produces the same empty request.
	 */
	@Override
	public ByteBuffer encodeBody(Object... args) {
		GetSplashScreenListReq req = new GetSplashScreenListReq();
		return ThriftMessageUtil.serialize(req);
	}

	@Override
	public Class<? extends TBase> getResponseClass() {
		return GetSplashScreenListRsp.class;
	}

	/**
	 * A non-null response passes; its contents are not examined.
	 */
	@Override
	public boolean isValid(TBase base) {
		return base != null;
	}

}
