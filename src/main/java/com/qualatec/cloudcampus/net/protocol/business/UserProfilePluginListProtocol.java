/*
 * Requests the growth plugin list for the user profile. An empty GetUserProfilePluginListReq is
 * serialized, replies decode as GetUserProfilePluginListRsp, and any non-null reply is valid.
 * needsToken returns true, marking this request as one that requires a token.
 */
package com.qualatec.cloudcampus.net.protocol.business;

import com.qualatec.cloudcampus.net.NetworkManager.ResponseCallback;
import com.qualatec.cloudcampus.net.protocol.BaseProtocol;
import com.qualatec.cloudcampus.net.protocol.ThriftMessageUtil;
import com.qualatec.thrift.common.CommandType;
import com.qualatec.thrift.plugin.GetUserProfilePluginListReq;
import com.qualatec.thrift.plugin.GetUserProfilePluginListRsp;

import java.nio.ByteBuffer;

import org.apache.thrift.TBase;

/**
 * 成长插件列表
 */
public class UserProfilePluginListProtocol extends BaseProtocol {

    /**
     * There are two constructors, one with and one without a ResponseCallback, and both forward
     * their arguments to BaseProtocol unchanged.
     */
    public UserProfilePluginListProtocol(ResponseCallback callBack,
                                         Object... params) {
        super(callBack, params);
    }

    public UserProfilePluginListProtocol(Object... params) {
        super(params);
    }

    @Override
    public CommandType getCmd() {
        return CommandType.Cmd_End;
    }

    @Override
    public String getRequestName() {
        return GetUserProfilePluginListReq.class.getSimpleName();
    }

    @Override
    public ByteBuffer encodeBody(Object... params) {
        // No parameter is read, so the request body is the same on every call.
        GetUserProfilePluginListReq req = new GetUserProfilePluginListReq();
        return ThriftMessageUtil.serialize(req);
    }

    @Override
    public Class<? extends TBase> getResponseClass() {
        return GetUserProfilePluginListRsp.class;
    }

    @Override
    public boolean isValid(TBase response) {
        return null != response;
    }
    
    @Override
	public boolean needsToken() {
		return true;
	}
}
