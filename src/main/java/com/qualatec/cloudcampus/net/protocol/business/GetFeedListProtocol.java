/*
 * Builds the paged feed-list request from a context, an activity id, a class id and a feed list
 * type, and serializes it as a GetFeedListReq. Replies decode as GetFeedListRsp and count as valid
 * when not null.
 */
package com.qualatec.cloudcampus.net.protocol.business;

import com.qualatec.cloudcampus.net.NetworkManager;
import com.qualatec.cloudcampus.net.protocol.BaseProtocol;
import com.qualatec.cloudcampus.net.protocol.ThriftMessageUtil;
import com.qualatec.thrift.cloudcampus.GetFeedListReq;
import com.qualatec.thrift.cloudcampus.GetFeedListRsp;
import com.qualatec.thrift.common.CommandType;
import com.qualatec.thrift.common.CommonPageContext;

import java.nio.ByteBuffer;

import org.apache.thrift.TBase;

public class GetFeedListProtocol extends BaseProtocol{

	public GetFeedListProtocol(NetworkManager.ResponseCallback callback, Object... args) {
		super(callback, args);
	}

	/**
	 * Used when no response callback is attached; the arguments go to BaseProtocol unchanged.
	 */
	public GetFeedListProtocol(Object... args) {
		super(args);
	}

	@Override
	public CommandType getCmd() {
		return CommandType.Get_FeedList;
	}

	@Override
	public String getRequestName() {
		return GetFeedListReq.class.getSimpleName();
	}

	@Override
	public ByteBuffer encodeBody(Object... args) {
		GetFeedListReq req = new GetFeedListReq();
        // The order is fixed: args[0] context, args[1] Long activity id, args[2] Long class id,
        // args[3] Short list type. The type must arrive boxed as a Short; a plain int literal such
        // as 1 autoboxes to Integer and fails the (Short) cast with ClassCastException.
        req.setContext((CommonPageContext)args[0]);         //context
        req.setActId((Long) args[1]);						//活动id
        req.setClassId((Long)args[2]);
        req.setFeedListType((Short)args[3]);
		return ThriftMessageUtil.serialize(req);
	}

	@Override
	public Class<? extends TBase> getResponseClass() {
		return GetFeedListRsp.class;
	}

	@Override
	public boolean isValid(TBase hostResponse) {
		// A non-null reply passes even if its feed list is empty.
		return hostResponse != null;
	}

}
