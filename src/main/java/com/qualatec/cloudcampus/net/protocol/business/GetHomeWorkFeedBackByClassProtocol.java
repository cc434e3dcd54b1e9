/*
 * Requests homework feedback for one homework in one class, serializing the class id and homework
 * id into a GetHomeWorkFeedBackByClassReq. Replies decode as GetHomeWorkFeedBackByClassRsp. A
 * reply is accepted only when it carries a homework list that StringUtils reports as non-empty.
 */
package com.qualatec.cloudcampus.net.protocol.business;

import com.qualatec.common.util.StringUtils;
import com.qualatec.cloudcampus.net.NetworkManager;
import com.qualatec.cloudcampus.net.protocol.BaseProtocol;
import com.qualatec.cloudcampus.net.protocol.ThriftMessageUtil;
import com.qualatec.thrift.cloudcampus.GetHomeWorkFeedBackByClassReq;
import com.qualatec.thrift.cloudcampus.GetHomeWorkFeedBackByClassRsp;
import com.qualatec.thrift.common.CommandType;

import java.nio.ByteBuffer;

import org.apache.thrift.TBase;

public class GetHomeWorkFeedBackByClassProtocol extends BaseProtocol {

    /**
     * This constructor takes an explicit array. A call like (callback, 1L, 2L) does not bind here;
     * it binds to the varargs constructor below, and the callback then becomes args[0].
     */
    public GetHomeWorkFeedBackByClassProtocol(NetworkManager.ResponseCallback<TBase> callback, Object[] args) {
        super(callback, args);
    }

    public GetHomeWorkFeedBackByClassProtocol(Object... args){
        super(args);
    }

    @Override
    public CommandType getCmd() {
        return CommandType.Cmd_End;
    }

    @Override
    public String getRequestName() {
        return GetHomeWorkFeedBackByClassReq.class.getSimpleName();
    }

    @Override
    public ByteBuffer encodeBody(Object... args) {
        GetHomeWorkFeedBackByClassReq req = new GetHomeWorkFeedBackByClassReq();
        // args[0] is the Long class id and args[1] the Long homework id, in that order.
        req.setClassId((Long) args[0]);
        req.setHomeWorkId((Long) args[1]);
        return ThriftMessageUtil.serialize(req);
    }

    @Override
    public Class<? extends TBase> getResponseClass() {
        return GetHomeWorkFeedBackByClassRsp.class;
    }

    @Override
    public boolean isValid(TBase hostResponse) {
        // The cast throws ClassCastException for any other response type. A null reply casts
        // without error and is then handed to StringUtils.isNotEmpty.
        GetHomeWorkFeedBackByClassRsp response = (GetHomeWorkFeedBackByClassRsp) hostResponse;
        // Both the reply and its homework list must pass isNotEmpty before the caller treats the
        // result as usable.
        return (StringUtils.isNotEmpty(response) &&
            StringUtils.isNotEmpty(response.getHomeWorkList()));
    }

}
