/*
 * Builds an AdoptAnswerReq from four positional arguments, serializes it with ThriftMessageUtil,
 * and names AdoptAnswerRsp as the type the reply is read into. isValid accepts every reply, null
 * included, so any decoded response passes this check.
 */
package com.qualatec.cloudcampus.net.protocol.business;

import com.qualatec.cloudcampus.net.protocol.BaseProtocol;
import com.qualatec.cloudcampus.net.protocol.ThriftMessageUtil;
import com.qualatec.thrift.common.CommandType;
import com.qualatec.thrift.homeworkcheck.AdoptAnswerReq;
import com.qualatec.thrift.homeworkcheck.AdoptAnswerRsp;

import java.nio.ByteBuffer;

import org.apache.thrift.TBase;

/**
 * 采纳答案
 * 
 */
public class AdoptAnswerProtocol extends BaseProtocol {

	public AdoptAnswerProtocol( Object... params) {
		super( params);
	}

	@Override
	public CommandType getCmd() {
		return CommandType.Cmd_End;
	}

	@Override
	public String getRequestName() {
		return AdoptAnswerReq.class.getSimpleName();
	}

	@Override
	public ByteBuffer encodeBody(Object... params) {
		AdoptAnswerReq req = new AdoptAnswerReq();
		// params must hold, in order, a Long homework id, an Integer rank, a String comment and a
		// Boolean flag. An argument of the wrong type throws ClassCastException at its cast.
		req.setHomeworkId((Long) params[0]);
		req.setRank((Integer) params[1]);
		req.setComment((String) params[2]);
		req.setIWantYou((Boolean) params[3]);
		return ThriftMessageUtil.serialize(req);
	}

	@Override
	public Class<? extends TBase> getResponseClass() {
		return AdoptAnswerRsp.class;
	}

	@Override
	public boolean isValid(TBase response) {
		return true;
	}

}
