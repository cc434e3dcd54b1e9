/*
 * Fetches one amusement activity: an activity id and a class id are set on a GetAmusementReq and
 * serialized for Get_Amusement, with GetAmusementRsp as the reply type. Callers may construct it
 * with or without a ResponseCallback.
 */
package com.qualatec.cloudcampus.net.protocol.business;

import com.qualatec.cloudcampus.net.NetworkManager.ResponseCallback;
import com.qualatec.cloudcampus.net.protocol.BaseProtocol;
import com.qualatec.cloudcampus.net.protocol.ThriftMessageUtil;
import com.qualatec.thrift.cloudcampus.GetAmusementReq;
import com.qualatec.thrift.cloudcampus.GetAmusementRsp;
import com.qualatec.thrift.common.CommandType;

import java.nio.ByteBuffer;

import org.apache.thrift.TBase;

/** 获取列表类型详情 Get_Amusement */
public class GetAmusementProtocol extends BaseProtocol {

	public GetAmusementProtocol(ResponseCallback callback, Object... args) {
		super(callback, args);
	}

	public GetAmusementProtocol(Object... args) {
		super(args);
	}

	@Override
	public CommandType getCmd() {
		return CommandType.Get_Amusement;
	}

	@Override
	public String getRequestName() {
		return GetAmusementReq.class.getSimpleName();
	}

	/**
	 * Both arguments are Longs, in the order activity id then class id; for example, {3L, 11L}
	 * gives actId 3 and classId 11. An Integer at either position throws ClassCastException.
	 */
	@Override
	public ByteBuffer encodeBody(Object... args) {
		GetAmusementReq req = new GetAmusementReq();
		// actId----classId
		req.setActId((Long) args[0]);
		req.setClassId((Long) args[1]);

		return ThriftMessageUtil.serialize(req);
	}

	@Override
	public Class<? extends TBase> getResponseClass() {
		return GetAmusementRsp.class;
	}

	/**
	 * A non-null response is enough; its contents are not checked.
	 */
	@Override
	public boolean isValid(TBase response) {
		return response != null;
	}

}
