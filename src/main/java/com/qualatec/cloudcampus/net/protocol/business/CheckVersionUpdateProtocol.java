/*
 * Serializes an empty CheckVersionUpdateReq and names CheckVersionUpdateRsp as the type the reply
 * is decoded into.
 */
package com.qualatec.cloudcampus.net.protocol.business;

import com.qualatec.cloudcampus.net.protocol.BaseProtocol;
import com.qualatec.cloudcampus.net.protocol.ThriftMessageUtil;
import com.qualatec.thrift.common.CheckVersionUpdateReq;
import com.qualatec.thrift.common.CheckVersionUpdateRsp;
import com.qualatec.thrift.common.CommandType;

import java.nio.ByteBuffer;

import org.apache.thrift.TBase;

/**
 * 检查版本更新
 * 
 */
public class CheckVersionUpdateProtocol extends BaseProtocol {

	/**
	 * Takes no callback or arguments and passes a single null to the superclass constructor.
	 */
	public CheckVersionUpdateProtocol() {
		super(null);
	}

	@Override
	public CommandType getCmd() {
		return CommandType.Cmd_End;
	}

	@Override
	public String getRequestName() {
		return CheckVersionUpdateReq.class.getSimpleName();
	}

	/**
	 * Ignores args entirely: the request is sent with no fields set.
	 */
	@Override
	public ByteBuffer encodeBody(Object... args) {
		ByteBuffer buffer = ThriftMessageUtil.serialize(new CheckVersionUpdateReq());
		return buffer;
	}

	@Override
	public Class<? extends TBase> getResponseClass() {
		return CheckVersionUpdateRsp.class;
	}

	/**
	 * Valid whenever a response object exists, whatever its contents.
	 */
	@Override
	public boolean isValid(TBase response) {
		return response != null;
	}

}
