/*
 * Requests a page of learning analyses. encodeBody sets the PageData from args[0] on a
 * GetLearningAnalysisListReq and serializes it with ThriftMessageUtil.serialize, and the reply
 * type is GetLearningAnalysisListRsp. isValid checks only that the reply is non-null.
 */
package com.qualatec.cloudcampus.net.protocol.business;

import com.qualatec.thrift.homeworkcheck.GetLearningAnalysisListReq;
import com.qualatec.thrift.homeworkcheck.GetLearningAnalysisListRsp;
import com.qualatec.thrift.homeworkcheck.PageData;

import java.nio.ByteBuffer;

import org.apache.thrift.TBase;

import com.qualatec.cloudcampus.net.NetworkManager.ResponseCallback;
import com.qualatec.cloudcampus.net.protocol.BaseProtocol;
import com.qualatec.cloudcampus.net.protocol.ThriftMessageUtil;
import com.qualatec.thrift.common.CommandType;

public class GetLearningAnalysisListProtocol extends BaseProtocol{
	
	public GetLearningAnalysisListProtocol(Object... args) {
		super(args);
	}
	
	public GetLearningAnalysisListProtocol(ResponseCallback<TBase> callback,
			Object... args) {
		super(callback, args);
	}
	
	@Override
	public CommandType getCmd() {
		// Cmd_End is shared with several other protocols in this package.
		return CommandType.Cmd_End;
	}

	@Override
	public String getRequestName() {
		return GetLearningAnalysisListReq.class.getSimpleName();
	}

	@Override
	public Class<? extends TBase> getResponseClass() {
		return GetLearningAnalysisListRsp.class;
	}

	@Override
	public ByteBuffer encodeBody(Object... args) {
		GetLearningAnalysisListReq req = new GetLearningAnalysisListReq();
		// The cast requires a homeworkcheck PageData; any other type, such as a CommonPageContext,
		// throws ClassCastException.
		req.setPage((PageData)args[0]);
		return ThriftMessageUtil.serialize(req);
	}

	@Override
	public boolean isValid(TBase response) {
		if(response != null){
			return true;
		} else
			return false;
	}
}
