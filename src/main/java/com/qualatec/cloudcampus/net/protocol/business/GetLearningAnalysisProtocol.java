/*
 * Requests one learning analysis by id. encodeBody sets args[0] as the analysis id of a
 * GetLearningAnalysisReq and serializes it through ThriftMessageUtil.serialize, and the reply is
 * read as GetLearningAnalysisRsp. isValid accepts any non-null reply.
 */
package com.qualatec.cloudcampus.net.protocol.business;

import com.qualatec.thrift.homeworkcheck.GetLearningAnalysisReq;
import com.qualatec.thrift.homeworkcheck.GetLearningAnalysisRsp;

import java.nio.ByteBuffer;

import org.apache.thrift.TBase;

import com.qualatec.cloudcampus.net.NetworkManager.ResponseCallback;
import com.qualatec.cloudcampus.net.protocol.BaseProtocol;
import com.qualatec.cloudcampus.net.protocol.ThriftMessageUtil;
import com.qualatec.thrift.common.CommandType;

public class GetLearningAnalysisProtocol extends BaseProtocol{
	
	public GetLearningAnalysisProtocol(Object... args) {
		super(args);
	}
	
	public GetLearningAnalysisProtocol(ResponseCallback<TBase> callback,
			Object... args) {
		super(callback, args);
	}
	
	@Override
	public CommandType getCmd() {
		return CommandType.Cmd_End;
	}

	@Override
	public String getRequestName() {
		return GetLearningAnalysisReq.class.getSimpleName();
	}

	@Override
	public Class<? extends TBase> getResponseClass() {
		return GetLearningAnalysisRsp.class;
	}

	@Override
	public ByteBuffer encodeBody(Object... args) {
		GetLearningAnalysisReq req = new GetLearningAnalysisReq();
		// args[0] must be a Long; passing 7 rather than 7L fails the cast with ClassCastException.
		req.setAnalysisId((Long)args[0]);
		return ThriftMessageUtil.serialize(req);
	}

	@Override
	public boolean isValid(TBase response) {
		// The response is not cast, so a reply of any TBase type passes as long as it is non-null.
		if(response != null){
			return true;
		} else
			return false;
	}
}
