/*
 * Requests amusement statistics one page at a time. encodeBody puts a caller-supplied
 * CommonPageContext into a GetAmusementStatisticsReq and serializes it with ThriftMessageUtil. The
 * reply is decoded as GetAmusementStatisticsRsp, and isValid accepts it only when it is present.
 */
package com.qualatec.cloudcampus.net.protocol.business;

import com.qualatec.cloudcampus.net.NetworkManager.ResponseCallback;
import com.qualatec.cloudcampus.net.protocol.BaseProtocol;
import com.qualatec.cloudcampus.net.protocol.ThriftMessageUtil;
import com.qualatec.thrift.cloudcampus.GetAmusementStatisticsReq;
import com.qualatec.thrift.cloudcampus.GetAmusementStatisticsRsp;
import com.qualatec.thrift.common.CommandType;
import com.qualatec.thrift.common.CommonPageContext;

import java.nio.ByteBuffer;

import org.apache.thrift.TBase;

public class GetAmusementStatisticsProtocol extends BaseProtocol {

	public GetAmusementStatisticsProtocol(ResponseCallback callback,
			Object... args) {
		super(callback, args);
	}

	@Override
	public CommandType getCmd() {
		return CommandType.Cmd_End;
	}

	@Override
	public String getRequestName() {
		return GetAmusementStatisticsReq.class.getSimpleName();
	}

	/**
	 * args[0] must be a CommonPageContext or null; any other type fails the cast with
	 * ClassCastException.
	 */
	@Override
	public ByteBuffer encodeBody(Object... args) {
		GetAmusementStatisticsReq req = new GetAmusementStatisticsReq();
		req.setContext((CommonPageContext)args[0]);
		return ThriftMessageUtil.serialize(req);
	}
	
	@Override
	public Class<? extends TBase> getResponseClass() {
		return GetAmusementStatisticsRsp.class;
	}

	/**
	 * A cast of null succeeds, so a null response reaches the check and yields false. A response
	 * of another TBase type throws ClassCastException instead.
	 */
	@Override
	public boolean isValid(TBase base) {
		GetAmusementStatisticsRsp rsp = (GetAmusementStatisticsRsp)base;
		return rsp != null;
	}

}
