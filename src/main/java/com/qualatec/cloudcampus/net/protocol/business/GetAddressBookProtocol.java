/*
 * Builds the address-book request and checks its reply. encodeBody serializes an empty
 * GetAddressBookReq through ThriftMessageUtil.serialize, and getResponseClass names
 * GetAddressBookRsp as the type the reply is read into. isValid accepts a reply only when it
 * carries an address book whose group list StringUtils.isNotEmpty accepts.
 */
package com.qualatec.cloudcampus.net.protocol.business;

import com.qualatec.thrift.cloudcampus.GetAddressBookReq;
import com.qualatec.thrift.cloudcampus.GetAddressBookRsp;

import java.nio.ByteBuffer;

import org.apache.thrift.TBase;

import com.qualatec.common.util.StringUtils;
import com.qualatec.cloudcampus.net.NetworkManager.ResponseCallback;
import com.qualatec.cloudcampus.net.protocol.BaseProtocol;
import com.qualatec.cloudcampus.net.protocol.ThriftMessageUtil;
import com.qualatec.thrift.common.CommandType;

/**
 * 通讯录
 * 
 */
public class GetAddressBookProtocol extends BaseProtocol {

	public GetAddressBookProtocol(Object... args) {
		super(args);
	}

	public GetAddressBookProtocol(ResponseCallback callback, Object... args) {
		super(callback, args);
	}

	@Override
	public CommandType getCmd() {
		return CommandType.GetAddressBook;
	}

	@Override
	public String getRequestName() {
		return GetAddressBookReq.class.getSimpleName();
	}

	@Override
	public Class<? extends TBase> getResponseClass() {
		return GetAddressBookRsp.class;
	}

	@Override
	public ByteBuffer encodeBody(Object... args) {
		// No fields are set and args are ignored, so every call encodes the same body.
		GetAddressBookReq internalReq = new GetAddressBookReq();
		return ThriftMessageUtil.serialize(internalReq);
	}

	@Override
	public boolean isValid(TBase response) {
		GetAddressBookRsp rsp = (GetAddressBookRsp) response;
		if (rsp != null) {
			// Both null checks run before getGroupList, so a reply with no address book fails
			// instead of throwing.
			return rsp.getAddressBook() != null && StringUtils.isNotEmpty(rsp.getAddressBook().getGroupList());
		} else {
			return false;
		}
	}
}
