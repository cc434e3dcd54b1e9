/*
 * Fetches the exam configuration: an empty GetExamConfigReq is serialized under Get_ExamConfig.
 * The GetExamConfigRsp reply is valid only when its examConfig string passes
 * StringUtils.isNotEmpty. Two constructors let the request be made with or without a
 * ResponseCallback.
 */
package com.qualatec.cloudcampus.net.protocol.business;

import com.qualatec.common.util.StringUtils;
import com.qualatec.cloudcampus.net.NetworkManager.ResponseCallback;
import com.qualatec.cloudcampus.net.protocol.BaseProtocol;
import com.qualatec.cloudcampus.net.protocol.ThriftMessageUtil;
import com.qualatec.thrift.cloudcampus.GetExamConfigReq;
import com.qualatec.thrift.cloudcampus.GetExamConfigRsp;
import com.qualatec.thrift.common.CommandType;

import java.nio.ByteBuffer;

import org.apache.thrift.TBase;

/**
 * 考试配置
 * 
 */
public class GetExamConfigProtocol extends BaseProtocol {

    public GetExamConfigProtocol(ResponseCallback callback, Object... args) {
        super(callback, args);
    }

	public GetExamConfigProtocol(Object... args) {
		super(args);
	}

	@Override
    public CommandType getCmd() {
        return CommandType.Get_ExamConfig;
    }

    @Override
    public String getRequestName() {
        return GetExamConfigReq.class.getSimpleName();
    }

    /**
     * No fields are set; args are not read.
     */
    @Override
    public ByteBuffer encodeBody(Object... args) {
    	GetExamConfigReq req = new GetExamConfigReq();
        return ThriftMessageUtil.serialize(req);
    }

    @Override
    public Class<? extends TBase> getResponseClass() {
        return GetExamConfigRsp.class;
    }

	/**
	 * Defaults to false and becomes true only when the response is non-null and examConfig passes
	 * StringUtils.isNotEmpty. The response must be a GetExamConfigRsp, or the cast throws
	 * ClassCastException.
	 */
	@Override
	public boolean isValid(TBase response) {
		boolean result = false;
		if (response != null) {
			GetExamConfigRsp resp = (GetExamConfigRsp)response;
			if(resp != null && StringUtils.isNotEmpty(resp.examConfig))
				result = true;
		}

		return result;
	}

}
