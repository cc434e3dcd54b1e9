/*
 * Sends an action on a news item as a PostNewsActionReq built from three numeric arguments under
 * Cmd_End, and expects a PostNewsActionRsp back. isValid rejects only null.
 */
package com.qualatec.cloudcampus.net.protocol.business;

import com.qualatec.cloudcampus.net.NetworkManager;
import com.qualatec.cloudcampus.net.protocol.BaseProtocol;
import com.qualatec.cloudcampus.net.protocol.ThriftMessageUtil;
import com.qualatec.thrift.cloudcampus.PostNewsActionReq;
import com.qualatec.thrift.cloudcampus.PostNewsActionRsp;
import com.qualatec.thrift.common.CommandType;

import java.nio.ByteBuffer;

import org.apache.thrift.TBase;

public class PostNewsActionRequest extends BaseProtocol {

    /**
     * The callback constructor takes a plain Object array instead of varargs, so callers pass the
     * arguments already packed.
     */
    public PostNewsActionRequest(NetworkManager.ResponseCallback<TBase> callBack, Object[] contentObject) {
        super(callBack, contentObject);
    }

    public PostNewsActionRequest(Object... args) {
        super(args);
    }

    @Override
    public CommandType getCmd() {
        return CommandType.Cmd_End;
    }

    @Override
    public String getRequestName() {
        return PostNewsActionReq.class.getSimpleName();
    }

    @Override
    public ByteBuffer encodeBody(Object... args) {
        PostNewsActionReq postNewsActionReq = new PostNewsActionReq();
        // Each slot needs its exact box: a Long news id, a Short action type and a Long extra id.
        // Passing an int literal such as 2 for the action type boxes it to Integer, and the
        // (short) cast throws ClassCastException.
        postNewsActionReq.setNewsId((long)(args[0]));
        postNewsActionReq.setActionType((short)(args[1]));
        postNewsActionReq.setExtraId((long)(args[2]));
        return ThriftMessageUtil.serialize(postNewsActionReq);
    }

    @Override
    public Class<? extends TBase> getResponseClass() {
        return PostNewsActionRsp.class;
    }

    @Override
    public boolean isValid(TBase object) {
        return object != null;
    }
}
