/*
 * Fetches the plugin entries for the main screen. encodeBody serializes an empty
 * GetMainPluginListReq via ThriftMessageUtil.serialize, the reply is read as GetMainPluginListRsp,
 * and isValid accepts any non-null reply. needsToken returns true.
 */
package com.qualatec.cloudcampus.net.protocol.business;

import com.qualatec.thrift.plugin.GetMainPluginListReq;
import com.qualatec.thrift.plugin.GetMainPluginListRsp;

import java.nio.ByteBuffer;

import org.apache.thrift.TBase;

import com.qualatec.cloudcampus.net.NetworkManager.ResponseCallback;
import com.qualatec.cloudcampus.net.protocol.BaseProtocol;
import com.qualatec.cloudcampus.net.protocol.ThriftMessageUtil;
import com.qualatec.thrift.common.CommandType;

/**
 * 通过接口获得首页功能入口信息
 * 
 */
public class GetMainPluginListProtocol extends BaseProtocol {

	public GetMainPluginListProtocol(Object... args) {
		super(args);
	}
	
	public GetMainPluginListProtocol(ResponseCallback callback,
			Object... args) {
		super(callback, args);
	}
	
	@Override
	public CommandType getCmd() {
		// Unlike the lesson-info plugin protocol, which returns Cmd_End, this one has its own
		// Get_PluginList command.
		return CommandType.Get_PluginList;
	}

	@Override
	public String getRequestName() {
		return GetMainPluginListReq.class.getSimpleName();
	}

	@Override
	public Class<? extends TBase> getResponseClass() {
		return GetMainPluginListRsp.class;
	}

	@Override
	public ByteBuffer encodeBody(Object... args) {
		GetMainPluginListReq req = new GetMainPluginListReq();
		return ThriftMessageUtil.serialize(req);
	}

	@Override
	public boolean isValid(TBase response) {
		GetMainPluginListRsp rsp = (GetMainPluginListRsp) response;
		// The reply's fields are not inspected here; only its nullness counts.
		return rsp != null;
	}

	@Override
	public boolean needsToken() {
		return true;
	}
}
