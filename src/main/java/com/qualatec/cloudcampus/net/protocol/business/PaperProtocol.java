/*
 * Fetches a paper by mark id. encodeBody serializes a GetPaperReq carrying that id, and the reply,
 * decoded as GetPaperRsp, is valid only when it is non-null and holds a paper.
 */
package com.qualatec.cloudcampus.net.protocol.business;

import com.qualatec.cloudcampus.net.protocol.BaseProtocol;
import com.qualatec.cloudcampus.net.protocol.ThriftMessageUtil;
import com.qualatec.thrift.common.CommandType;
import com.qualatec.thrift.homeworkcheck.GetPaperReq;
import com.qualatec.thrift.homeworkcheck.GetPaperRsp;

import java.nio.ByteBuffer;

import org.apache.thrift.TBase;

public class PaperProtocol extends BaseProtocol{

	public PaperProtocol(Object... paras) {
		super(paras);
	}

	@Override
	public CommandType getCmd() {
		return CommandType.Cmd_End;
	}

	@Override
	public String getRequestName() {
		return GetPaperReq.class.getSimpleName();
	}

	@Override
	public ByteBuffer encodeBody(Object... params) {
		GetPaperReq req = new GetPaperReq();
		// params[0] must be a Long mark id. The constructor's parameter is named paras, but it
		// forwards the same arguments to BaseProtocol.
		req.setMarkId((Long) params[0]);
		return ThriftMessageUtil.serialize(req);
	}

	@Override
	public Class<? extends TBase> getResponseClass() {
		return GetPaperRsp.class;
	}

	@Override
	public boolean isValid(TBase response) {
		GetPaperRsp rsp = (GetPaperRsp) response;
		return rsp != null && rsp.getPaper() != null;
	}

}
