/*
 * Requests a school's teacher credit ranking. The GetSchoolTeacherCreditRankReq is sent with no
 * fields, replies decode as GetSchoolTeacherCreditRankRsp, and any non-null reply is accepted.
 */
package com.qualatec.cloudcampus.net.protocol.business;

import com.qualatec.cloudcampus.net.protocol.BaseProtocol;
import com.qualatec.cloudcampus.net.protocol.ThriftMessageUtil;
import com.qualatec.thrift.cloudcampus.GetSchoolTeacherCreditRankReq;
import com.qualatec.thrift.cloudcampus.GetSchoolTeacherCreditRankRsp;
import com.qualatec.thrift.common.CommandType;

import java.nio.ByteBuffer;

import org.apache.thrift.TBase;

/**
 * 获取积分排行榜
 *
 */
public class SchoolTeacherCreditRankProtocol extends BaseProtocol {

	public SchoolTeacherCreditRankProtocol(Object... params) {
		super(params);
	}

	@Override
	public CommandType getCmd() {
		return CommandType.Cmd_End;
	}

	@Override
	public String getRequestName() {
		return GetSchoolTeacherCreditRankReq.class.getSimpleName();
	}

	@Override
	public ByteBuffer encodeBody(Object... params) {
		// No parameter is read here, because the ranking request carries no fields of its own.
		GetSchoolTeacherCreditRankReq req = new GetSchoolTeacherCreditRankReq();
		return ThriftMessageUtil.serialize(req);
	}

	@Override
	public Class<? extends TBase> getResponseClass() {
		return GetSchoolTeacherCreditRankRsp.class;
	}

	@Override
	public boolean isValid(TBase response) {
		GetSchoolTeacherCreditRankRsp rsp = (GetSchoolTeacherCreditRankRsp) response;
		// Only a null reply fails. A reply of another TBase type would throw ClassCastException at
		// the cast rather than return false.
		return rsp != null;
	}

}
