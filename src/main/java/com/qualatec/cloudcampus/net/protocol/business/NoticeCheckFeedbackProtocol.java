/*
 * Asks for check feedback on one notice within one class. encodeBody serializes a
 * GetNoticeCheckFeedbackReq built from a notice id and a class id, and replies are decoded as
 * GetNoticeCheckFeedbackRsp. isValid rejects a null reply and otherwise defers to
 * StringUtils.isNotEmpty on the feedback list.
 */
package com.qualatec.cloudcampus.net.protocol.business;

import com.qualatec.common.util.StringUtils;
import com.qualatec.cloudcampus.net.NetworkManager.ResponseCallback;
import com.qualatec.cloudcampus.net.protocol.BaseProtocol;
import com.qualatec.cloudcampus.net.protocol.ThriftMessageUtil;
import com.qualatec.thrift.cloudcampus.GetNoticeCheckFeedbackReq;
import com.qualatec.thrift.cloudcampus.GetNoticeCheckFeedbackRsp;
import com.qualatec.thrift.common.CommandType;

import java.nio.ByteBuffer;

import org.apache.thrift.TBase;

public class NoticeCheckFeedbackProtocol extends BaseProtocol{

	public NoticeCheckFeedbackProtocol(ResponseCallback callBack,
			Object... params) {
		super(callBack,params);
	}

	@Override
	public ByteBuffer encodeBody(Object... params) {
		GetNoticeCheckFeedbackReq req = new GetNoticeCheckFeedbackReq();
		// Argument order matters: params[0] is the Long notice id and params[1] the Long class id.
		// Swapping them still compiles but sends the wrong ids.
		req.setNoticeId((Long)params[0]);
		req.setClassId((Long)params[1]);
		return ThriftMessageUtil.serialize(req);
	}

	@Override
	public Class<? extends TBase> getResponseClass() {
		return GetNoticeCheckFeedbackRsp.class;
	}

	@Override
	public CommandType getCmd() {
		return null;
	}

	@Override
	public boolean isValid(TBase response) {
		if(response!=null){			
			// The cast runs only after the null check, so a null reply falls through to return
			// false instead of being cast.
			GetNoticeCheckFeedbackRsp rsp = (GetNoticeCheckFeedbackRsp)response;
			return StringUtils.isNotEmpty(rsp.feedbackList); 
		}
		return false;
	}

	@Override
	public String getRequestName() {
		return GetNoticeCheckFeedbackReq.class.getSimpleName();
	}

}
