/*
 * Identifies the Hello command and names its request "Hello", but supplies no body and no response
 * class. isValid rejects every reply, non-null ones included.
 */
package com.qualatec.cloudcampus.net.protocol.business;

import com.qualatec.cloudcampus.net.NetworkManager.ResponseCallback;
import com.qualatec.cloudcampus.net.protocol.BaseProtocol;
import com.qualatec.thrift.common.CommandType;

import java.nio.ByteBuffer;

import org.apache.thrift.TBase;

public class HelloProtocol extends BaseProtocol{

	public HelloProtocol(ResponseCallback callBack, Object... params) {

		// Hands the callback and parameters to BaseProtocol unchanged.
		super(callBack, params);
	}

	@Override
	public CommandType getCmd() {
		return CommandType.Hello;
	}

	@Override
	public String getRequestName() {
		return "Hello";
	}

	@Override
	public ByteBuffer encodeBody(Object... params) {
		return null;
	}

	@Override
	public Class<? extends TBase> getResponseClass() {
		return null;
	}

	@Override
	public boolean isValid(TBase response) {
		return false;
	}

	

}
