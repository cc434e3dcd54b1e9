/*
 * Requests the course-info plugin list: an empty GetCourseInfoPluginListReq is serialized, and the
 * reply is decoded as GetCourseInfoPluginListRsp.
 */
package com.qualatec.cloudcampus.net.protocol.business;

import com.qualatec.cloudcampus.net.protocol.BaseProtocol;
import com.qualatec.cloudcampus.net.protocol.ThriftMessageUtil;
import com.qualatec.thrift.common.CommandType;
import com.qualatec.thrift.plugin.GetCourseInfoPluginListReq;
import com.qualatec.thrift.plugin.GetCourseInfoPluginListRsp;

import java.nio.ByteBuffer;

import org.apache.thrift.TBase;

/**
 * 作息表配置
 * 
 */
public class GetCourseInfoPluginListProtocol extends BaseProtocol {

	/**
	 * Only takes arguments; no ResponseCallback reaches the superclass.
	 */
	public GetCourseInfoPluginListProtocol(Object... args) {
		super(args);
	}

	@Override
	public CommandType getCmd() {
		return CommandType.Cmd_End;
	}

	@Override
	public String getRequestName() {
		return GetCourseInfoPluginListReq.class.getSimpleName();
	}

	/**
	 * Sends a request with no fields set; args are ignored.
	 */
	@Override
	public ByteBuffer encodeBody(Object... args) {
		GetCourseInfoPluginListReq req = new GetCourseInfoPluginListReq();
		return ThriftMessageUtil.serialize(req);
	}

	@Override
	public Class<? extends TBase> getResponseClass() {
		return GetCourseInfoPluginListRsp.class;
	}

	/**
	 * Any non-null reply passes, even one with no entries.
	 */
	@Override
	public boolean isValid(TBase response) {
		return response != null;
	}
}
