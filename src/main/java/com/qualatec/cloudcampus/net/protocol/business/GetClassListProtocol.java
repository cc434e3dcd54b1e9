/*
 * Requests the class list: an empty GetClassListReq is serialized under Get_ClassList, and the
 * GetClassListRsp reply is accepted only when it holds at least one class. Either constructor may
 * be used, with or without a ResponseCallback.
 */
package com.qualatec.cloudcampus.net.protocol.business;

import com.qualatec.cloudcampus.net.NetworkManager.ResponseCallback;
import com.qualatec.cloudcampus.net.protocol.BaseProtocol;
import com.qualatec.cloudcampus.net.protocol.ThriftMessageUtil;
import com.qualatec.thrift.cloudcampus.GetClassListReq;
import com.qualatec.thrift.cloudcampus.GetClassListRsp;
import com.qualatec.thrift.common.CommandType;

import java.nio.ByteBuffer;

import org.apache.thrift.TBase;

/**
 * 班级列表
 * 
 */
public class GetClassListProtocol extends BaseProtocol {

    public GetClassListProtocol(ResponseCallback callback, Object... args) {
        super(callback, args);
    }

	public GetClassListProtocol(Object... args) {
		super(args);
	}

	@Override
    public CommandType getCmd() {
        return CommandType.Get_ClassList;
    }

    @Override
    public String getRequestName() {
        return GetClassListReq.class.getSimpleName();
    }

    /**
     * No request fields are set; any args are ignored.
     */
    @Override
    public ByteBuffer encodeBody(Object... args) {
    	GetClassListReq req = new GetClassListReq();
        return ThriftMessageUtil.serialize(req);
    }

    @Override
    public Class<? extends TBase> getResponseClass() {
        return GetClassListRsp.class;
    }

	/**
	 * Starts false and flips to true only for a non-null response whose classList is non-null and
	 * has a size above zero. An empty list gives false, and a list of two classes gives true.
	 */
	@Override
	public boolean isValid(TBase response) {
		boolean result = false;
		if (response != null) {
			GetClassListRsp resp = (GetClassListRsp)response;
			if(resp != null && resp.classList != null && resp.classList.size() > 0)
				result = true;
		}

		return result;
	}

}
