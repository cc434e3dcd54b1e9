/*
 * Requests the subject list for paper review. The GetReviewSubjectListReq carries no fields and
 * reads no parameter, and replies are read as GetReviewSubjectListRsp. isValid accepts any reply,
 * so empty data reaches the caller.
 */
package com.qualatec.cloudcampus.net.protocol.business;

import com.qualatec.cloudcampus.net.protocol.BaseProtocol;
import com.qualatec.cloudcampus.net.protocol.ThriftMessageUtil;
import com.qualatec.thrift.common.CommandType;
import com.qualatec.thrift.homeworkcheck.GetReviewSubjectListReq;
import com.qualatec.thrift.homeworkcheck.GetReviewSubjectListRsp;

import java.nio.ByteBuffer;

import org.apache.thrift.TBase;

/**
 * 阅卷 科目列表
 */
public class ReviewSubjectListProtocol extends BaseProtocol {

	public ReviewSubjectListProtocol(Object... params) {
		super(params);
	}

	@Override
	public CommandType getCmd() {
		return null;
	}

	@Override
	public String getRequestName() {
		return GetReviewSubjectListReq.class.getSimpleName();
	}

	@Override
	public ByteBuffer encodeBody(Object... params) {
		// No field is set on the request, so whatever params are passed have no effect on the
		// serialized body.
		GetReviewSubjectListReq req = new GetReviewSubjectListReq();
		ByteBuffer buffer = ThriftMessageUtil.serialize(req);
		return ThriftMessageUtil.serialize(req);
	}

	@Override
	public Class<? extends TBase> getResponseClass() {
		return GetReviewSubjectListRsp.class;
	}

	/*
	 * 有可能数据为空所以这里直接是true
	 */
	@Override
	public boolean isValid(TBase response) {
		return true;
	}

}
