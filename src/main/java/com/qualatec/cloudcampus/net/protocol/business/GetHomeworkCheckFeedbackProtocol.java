/*
 * Requests homework check feedback for one homework in one class. encodeBody copies the two ids
 * from args into a GetHomeworkCheckFeedbackReq and serializes it with ThriftMessageUtil.serialize,
 * and getResponseClass names GetHomeworkCheckFeedbackRsp for the reply. isValid accepts any
 * non-null reply.
 */
package com.qualatec.cloudcampus.net.protocol.business;

import com.qualatec.thrift.cloudcampus.GetHomeworkCheckFeedbackReq;
import com.qualatec.thrift.cloudcampus.GetHomeworkCheckFeedbackRsp;

import java.nio.ByteBuffer;

import org.apache.thrift.TBase;

import com.qualatec.cloudcampus.net.NetworkManager.ResponseCallback;
import com.qualatec.cloudcampus.net.protocol.BaseProtocol;
import com.qualatec.cloudcampus.net.protocol.ThriftMessageUtil;
import com.qualatec.thrift.common.CommandType;

/**
 * 作业反馈
 * 
 */
public class GetHomeworkCheckFeedbackProtocol extends BaseProtocol {

	/**
	 * This is the only constructor, so a callback must always be supplied.
	 */
	public GetHomeworkCheckFeedbackProtocol(ResponseCallback callback, Object... args) {
		super(callback, args);
	}

	@Override
	public CommandType getCmd() {
		return CommandType.Get_Homework_CheckFeedback;
	}

	@Override
	public String getRequestName() {
		return GetHomeworkCheckFeedbackReq.class.getSimpleName();
	}

	@Override
	public Class<? extends TBase> getResponseClass() {
		return GetHomeworkCheckFeedbackRsp.class;
	}

	@Override
	public ByteBuffer encodeBody(Object... args) {
		GetHomeworkCheckFeedbackReq req = new GetHomeworkCheckFeedbackReq();
		// args[0] is the homework id and args[1] the class id, both as Long. Passing an Integer
		// such as 5 instead of 5L throws ClassCastException here.
		req.setHomeworkId((Long)args[0]);
		req.setClassId((Long)args[1]);
		return ThriftMessageUtil.serialize(req);
	}

	@Override
	public boolean isValid(TBase response) {
		GetHomeworkCheckFeedbackRsp rsp = (GetHomeworkCheckFeedbackRsp) response;
		if(rsp!=null){
			return true;
		}
		return false;
	}
}
