/*
 * Sends a confirm action as a PostOAActionReq holding a ConfirmType and an action id under
 * Post_OAAction, and expects a PostOAActionRsp back. isValid accepts every reply.
 */
package com.qualatec.cloudcampus.net.protocol.business;

import com.qualatec.cloudcampus.net.NetworkManager;
import com.qualatec.cloudcampus.net.protocol.BaseProtocol;
import com.qualatec.cloudcampus.net.protocol.ThriftMessageUtil;
import com.qualatec.thrift.cloudcampus.ConfirmType;
import com.qualatec.thrift.cloudcampus.PostOAActionReq;
import com.qualatec.thrift.cloudcampus.PostOAActionRsp;
import com.qualatec.thrift.common.CommandType;

import java.nio.ByteBuffer;

import org.apache.thrift.TBase;

public class PostOAActionRequest  extends BaseProtocol {
    /**
     * Only a callback constructor exists, so every instance is built with a ResponseCallback that
     * is passed to the superclass.
     */
    public PostOAActionRequest(NetworkManager.ResponseCallback callback, Object... args) {
        super(callback, args);
    }

    @Override
    public CommandType getCmd() {
        return CommandType.Post_OAAction;
    }

    @Override
    public String getRequestName() {
        return PostOAActionReq.class.getSimpleName();
    }

    @Override
    public ByteBuffer encodeBody(Object... args) {
        PostOAActionReq postOAActionReq = new PostOAActionReq();
        // The ConfirmType comes first and the id second. The id must arrive as a boxed Long, so an
        // Integer 5 throws ClassCastException.
        postOAActionReq.setActionType((ConfirmType) args[0]);
        postOAActionReq.setActionId((long)args[1]);
        return ThriftMessageUtil.serialize(postOAActionReq);
    }

    @Override
    public Class<? extends TBase> getResponseClass() {
        return PostOAActionRsp.class;
    }

    @Override
    public boolean isValid(TBase object) {
        return true;
    }

}
