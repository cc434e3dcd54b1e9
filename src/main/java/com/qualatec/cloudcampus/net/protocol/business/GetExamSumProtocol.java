/*
 * Requests a page of exam summaries: a CommonPageContext given as the first argument is set on a
 * GetExamSumReq and serialized for Get_ExamSumInfo. The GetExamSumRsp reply is valid only when it
 * holds exam info.
 */
package com.qualatec.cloudcampus.net.protocol.business;

import com.qualatec.cloudcampus.net.NetworkManager.ResponseCallback;
import com.qualatec.cloudcampus.net.protocol.BaseProtocol;
import com.qualatec.cloudcampus.net.protocol.ThriftMessageUtil;
import com.qualatec.thrift.cloudcampus.GetExamSumReq;
import com.qualatec.thrift.cloudcampus.GetExamSumRsp;
import com.qualatec.thrift.common.CommandType;
import com.qualatec.thrift.common.CommonPageContext;

import java.nio.ByteBuffer;

import org.apache.thrift.TBase;

/** 考试列表 */
public class GetExamSumProtocol extends BaseProtocol {

	public GetExamSumProtocol(ResponseCallback callback, Object... args) {
		super(callback, args);
	}

	@Override
	public CommandType getCmd() {
		return CommandType.Get_ExamSumInfo;
	}

	@Override
	public String getRequestName() {
		return GetExamSumReq.class.getSimpleName();
	}

	/**
	 * args[0] must be a CommonPageContext or null; another type throws ClassCastException.
	 */
	@Override
	public ByteBuffer encodeBody(Object... args) {
		GetExamSumReq req = new GetExamSumReq();
		req.setContext((CommonPageContext) args[0]);
		return ThriftMessageUtil.serialize(req);
	}

	@Override
	public Class<? extends TBase> getResponseClass() {
		return GetExamSumRsp.class;
	}

	/**
	 * A null response survives the cast and yields false; otherwise examInfo must be non-null.
	 */
	@Override
	public boolean isValid(TBase response) {
		GetExamSumRsp resp = (GetExamSumRsp) response;
		return resp != null && resp.examInfo != null;
	}

	/**
	 * Returns true, flagging this request as one that needs a token.
	 */
	@Override
	public boolean needsToken() {
		return true;
	}
}
