/*
 * Asks for the lesson-info plugin list with an empty GetLessonInfoPluginListReq serialized by
 * ThriftMessageUtil.serialize, and the reply is read as GetLessonInfoPluginListRsp. isValid needs
 * a non-null reply with a non-null lessonList, and needsToken returns true.
 */
package com.qualatec.cloudcampus.net.protocol.business;

import com.qualatec.thrift.plugin.GetLessonInfoPluginListReq;
import com.qualatec.thrift.plugin.GetLessonInfoPluginListRsp;

import java.nio.ByteBuffer;

import org.apache.thrift.TBase;

import com.qualatec.cloudcampus.net.NetworkManager.ResponseCallback;
import com.qualatec.cloudcampus.net.protocol.BaseProtocol;
import com.qualatec.cloudcampus.net.protocol.ThriftMessageUtil;
import com.qualatec.thrift.common.CommandType;

/**
 * 课程信息插件列表
 * 
 */
public class GetLessonInfoPluginListProtocol extends BaseProtocol {

	public GetLessonInfoPluginListProtocol(Object... args) {
		super(args);
	}
	
	public GetLessonInfoPluginListProtocol(ResponseCallback callback,
			Object... args) {
		super(callback, args);
	}
	
	@Override
	public CommandType getCmd() {
		return CommandType.Cmd_End;
	}

	@Override
	public String getRequestName() {
		return GetLessonInfoPluginListReq.class.getSimpleName();
	}

	@Override
	public Class<? extends TBase> getResponseClass() {
		return GetLessonInfoPluginListRsp.class;
	}

	@Override
	public ByteBuffer encodeBody(Object... args) {
		GetLessonInfoPluginListReq req = new GetLessonInfoPluginListReq();
		// No args are read, so every call encodes the same empty request.
		return ThriftMessageUtil.serialize(req);
	}

	@Override
	public boolean isValid(TBase response) {
		GetLessonInfoPluginListRsp rsp = (GetLessonInfoPluginListRsp) response;
		// lessonList is read as a public field, and an empty list still counts as valid.
		return rsp != null && rsp.lessonList!=null;
	}

	@Override
	public boolean needsToken() {
		return true;
	}
}
