/*
 * Fetches a page of the notice feed under command Get_Notice_Feed. encodeBody fills a
 * GetNoticeFeedReq with a page context and a Boolean flag and serializes it. Replies decode as
 * GetNoticeFeedRsp, and any non-null reply is valid whatever its content.
 */
package com.qualatec.cloudcampus.net.protocol.business;

import com.qualatec.cloudcampus.net.NetworkManager.ResponseCallback;
import com.qualatec.cloudcampus.net.protocol.BaseProtocol;
import com.qualatec.cloudcampus.net.protocol.ThriftMessageUtil;
import com.qualatec.thrift.cloudcampus.GetNoticeFeedReq;
import com.qualatec.thrift.cloudcampus.GetNoticeFeedRsp;
import com.qualatec.thrift.common.CommandType;
import com.qualatec.thrift.common.CommonPageContext;

import java.nio.ByteBuffer;

import org.apache.thrift.TBase;

public class NoticeFeedProtocol extends BaseProtocol{

	
	/**
	 * This is the only constructor, so a ResponseCallback comes first; the callback and params go
	 * straight to BaseProtocol.
	 */
	public NoticeFeedProtocol(ResponseCallback callBack,
            Object... params) {
        super(callBack,params);
    }

	@Override
	public ByteBuffer encodeBody(Object... params) {
		GetNoticeFeedReq req = new GetNoticeFeedReq();
        // params[0] is the CommonPageContext and params[1] a Boolean set as isMyUnchecked. Both
        // are read, in that order.
        req.setContext((CommonPageContext)params[0]);
        req.setIsMyUnchecked((Boolean)params[1]);
        return ThriftMessageUtil.serialize(req);
	}

	@Override
	public Class<? extends TBase> getResponseClass() {
		return GetNoticeFeedRsp.class;
	}

	@Override
	public CommandType getCmd() {
		return CommandType.Get_Notice_Feed;
	}

	@Override
	public boolean isValid(TBase response) {
		if(response!=null){			
			GetNoticeFeedRsp rsp = (GetNoticeFeedRsp)response;
			return true;
		}
		return false;
	}

	@Override
	public String getRequestName() {
		return GetNoticeFeedReq.class.getSimpleName();
	}

	
	
	
}
