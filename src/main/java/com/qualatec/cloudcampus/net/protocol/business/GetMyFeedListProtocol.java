/*
 * Requests the user's feed list. encodeBody copies the CommonPageContext from args[0] into a
 * GetMyFeedListReq and serializes it through ThriftMessageUtil.serialize, and the reply is read as
 * GetMyFeedListRsp. isValid demands a non-null reply whose context field is also non-null.
 */
package com.qualatec.cloudcampus.net.protocol.business;

import com.qualatec.thrift.cloudcampus.GetMyFeedListReq;
import com.qualatec.thrift.cloudcampus.GetMyFeedListRsp;
import com.qualatec.thrift.common.CommonPageContext;

import java.nio.ByteBuffer;

import org.apache.thrift.TBase;

import com.qualatec.cloudcampus.net.NetworkManager.ResponseCallback;
import com.qualatec.cloudcampus.net.protocol.BaseProtocol;
import com.qualatec.cloudcampus.net.protocol.ThriftMessageUtil;
import com.qualatec.thrift.common.CommandType;

public class GetMyFeedListProtocol extends BaseProtocol {

	/**
	 * A callback must always be supplied, because there is no args-only constructor.
	 */
	public GetMyFeedListProtocol(ResponseCallback callback, Object... args) {
		super(callback, args);
	}

	@Override
	public CommandType getCmd() {
		return CommandType.Get_MyFeedList;
	}

	@Override
	public String getRequestName() {
		return GetMyFeedListReq.class.getSimpleName();
	}

	@Override
	public Class<? extends TBase> getResponseClass() {
		return GetMyFeedListRsp.class;
	}

	@Override
	public ByteBuffer encodeBody(Object... args) {
		GetMyFeedListReq req = new GetMyFeedListReq();
		req.setContext((CommonPageContext) args[0]);
		return ThriftMessageUtil.serialize(req);
	}

	@Override
	public boolean isValid(TBase response) {
		GetMyFeedListRsp rsp = (GetMyFeedListRsp) response;
		// A reply without a context fails even if its other fields are filled.
		return rsp != null && rsp.context != null;
	}
}
