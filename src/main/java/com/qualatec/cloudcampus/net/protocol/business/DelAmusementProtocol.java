/*
 * Deletes an amusement activity by id: a Long id is wrapped in a DelAmusementReq and serialized
 * for Del_Amusement. Replies are decoded as DelAmusementRsp.
 */
package com.qualatec.cloudcampus.net.protocol.business;

import com.qualatec.cloudcampus.net.protocol.BaseProtocol;
import com.qualatec.cloudcampus.net.protocol.ThriftMessageUtil;
import com.qualatec.thrift.cloudcampus.DelAmusementReq;
import com.qualatec.thrift.cloudcampus.DelAmusementRsp;
import com.qualatec.thrift.common.CommandType;

import java.nio.ByteBuffer;

import org.apache.thrift.TBase;

/** 删除趣味活动 Del_Amusement */
public class DelAmusementProtocol extends BaseProtocol {

	/**
	 * Only arguments are accepted here; no ResponseCallback is passed to the superclass.
	 */
	public DelAmusementProtocol(Object... args) {
		super(args);
	}

	@Override
	public CommandType getCmd() {
		return CommandType.Del_Amusement;
	}

	@Override
	public String getRequestName() {
		return DelAmusementReq.class.getSimpleName();
	}

	/**
	 * args[0] must be a boxed Long, so an int literal such as 5 fails the cast where 5L works.
	 */
	@Override
	public ByteBuffer encodeBody(Object... args) {
		DelAmusementReq req = new DelAmusementReq();
		req.setActId((Long) args[0]);
		return ThriftMessageUtil.serialize(req);
	}

	@Override
	public Class<? extends TBase> getResponseClass() {
		return DelAmusementRsp.class;
	}

	/**
	 * Any reply, null included, is accepted.
	 */
	@Override
	public boolean isValid(TBase response) {
		return true;
	}

}
