/*
 * Fetches a page of credit operation records. encodeBody wraps the caller's CommonPageContext in a
 * GetUserCreditOperationListReq and serializes it under command Get_CreditOperationRecord. The
 * reply is decoded as GetUserCreditOperationListRsp and accepted only when it and its context are
 * non-null. The one constructor takes a ResponseCallback before the parameters.
 */
package com.qualatec.cloudcampus.net.protocol.business;

import com.qualatec.cloudcampus.net.NetworkManager.ResponseCallback;
import com.qualatec.cloudcampus.net.protocol.BaseProtocol;
import com.qualatec.cloudcampus.net.protocol.ThriftMessageUtil;
import com.qualatec.thrift.cloudcampus.GetUserCreditOperationListReq;
import com.qualatec.thrift.cloudcampus.GetUserCreditOperationListRsp;
import com.qualatec.thrift.common.CommandType;
import com.qualatec.thrift.common.CommonPageContext;

import java.nio.ByteBuffer;

import org.apache.thrift.TBase;

public class CreditOperationListProtocol extends BaseProtocol{

	public CreditOperationListProtocol(ResponseCallback callBack,
			Object... params) {
		super(callBack, params);
	}

	@Override
	public CommandType getCmd() {
		return CommandType.Get_CreditOperationRecord;
	}

	@Override
	public String getRequestName() {
		return GetUserCreditOperationListReq.class.getSimpleName();
	}

	@Override
	public ByteBuffer encodeBody(Object... params) {
		GetUserCreditOperationListReq req = new GetUserCreditOperationListReq();
		// params[0] must be the CommonPageContext for the page wanted, and it is set on the
		// request as given.
		req.setContext((CommonPageContext) params[0]);
		return ThriftMessageUtil.serialize(req);
	}

	@Override
	public Class<? extends TBase> getResponseClass() {
		return GetUserCreditOperationListRsp.class;
	}

	@Override
	public boolean isValid(TBase response) {
		GetUserCreditOperationListRsp rsp = (GetUserCreditOperationListRsp) response;
		// Validity depends on the returned context rather than on the record list, so a reply with
		// a context but no records still passes.
		return rsp != null && rsp.context != null;
	}

}
