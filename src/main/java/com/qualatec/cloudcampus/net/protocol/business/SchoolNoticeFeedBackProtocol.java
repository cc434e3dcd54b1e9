/*
 * Fetches the feedback for one school notice. encodeBody serializes a GetSchoolNoticeFeedBackReq
 * carrying the notice id, and replies decode as GetSchoolNoticeFeedBackRsp. A reply is valid only
 * when it is non-null and its feedBackList field is set.
 */
package com.qualatec.cloudcampus.net.protocol.business;

import com.qualatec.cloudcampus.net.NetworkManager.ResponseCallback;
import com.qualatec.cloudcampus.net.protocol.BaseProtocol;
import com.qualatec.cloudcampus.net.protocol.ThriftMessageUtil;
import com.qualatec.thrift.cloudcampus.GetSchoolNoticeFeedBackReq;
import com.qualatec.thrift.cloudcampus.GetSchoolNoticeFeedBackRsp;
import com.qualatec.thrift.common.CommandType;

import java.nio.ByteBuffer;

import org.apache.thrift.TBase;

public class SchoolNoticeFeedBackProtocol extends BaseProtocol{

	public SchoolNoticeFeedBackProtocol(ResponseCallback callBack,
										Object... params) {

		super(callBack, params);

	}

	@Override
	public CommandType getCmd() {
		return null;
	}

	@Override
	public String getRequestName() {
		return GetSchoolNoticeFeedBackReq.class.getSimpleName();
	}

	@Override
	public ByteBuffer encodeBody(Object... params) {
		GetSchoolNoticeFeedBackReq req = new GetSchoolNoticeFeedBackReq();
		// params[0] must be a Long notice id.
		req.setNoticeId((Long)params[0]);
		return ThriftMessageUtil.serialize(req);
	}

	@Override
	public Class<? extends TBase> getResponseClass() {
		return GetSchoolNoticeFeedBackRsp.class;
	}

	@Override
	public boolean isValid(TBase response) {
		// The && short-circuits, so a null reply returns false before the cast is reached; an
		// empty but non-null list passes.
		return response!=null && ((GetSchoolNoticeFeedBackRsp)response).feedBackList !=null;
	}

}
