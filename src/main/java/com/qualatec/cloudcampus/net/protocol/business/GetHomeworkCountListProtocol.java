/*
 * Sends a homework-count request whose only field is a reserve string taken from the first
 * argument. The reply is decoded as GetHomeworkCountListRsp. It is accepted when
 * StringUtils.isNotEmpty reports it non-empty; none of its fields are checked.
 */
package com.qualatec.cloudcampus.net.protocol.business;

import com.qualatec.common.util.StringUtils;
import com.qualatec.cloudcampus.net.NetworkManager;
import com.qualatec.cloudcampus.net.protocol.BaseProtocol;
import com.qualatec.cloudcampus.net.protocol.ThriftMessageUtil;
import com.qualatec.thrift.cloudcampus.GetHomeworkCountListReq;
import com.qualatec.thrift.cloudcampus.GetHomeworkCountListRsp;
import com.qualatec.thrift.common.CommandType;

import java.nio.ByteBuffer;

import org.apache.thrift.TBase;

public class GetHomeworkCountListProtocol extends BaseProtocol {

    public GetHomeworkCountListProtocol(NetworkManager.ResponseCallback<TBase> callback, Object[] args) {
        super(callback, args);
    }

    public GetHomeworkCountListProtocol(Object... args){
        super(args);
    }

    @Override
    public CommandType getCmd() {
        return CommandType.Cmd_End;
    }

    @Override
    public String getRequestName() {
        return GetHomeworkCountListReq.class.getSimpleName();
    }

    @Override
    public ByteBuffer encodeBody(Object... args) {
        GetHomeworkCountListReq req = new GetHomeworkCountListReq();
        // args[0] must be a String or null, otherwise the cast throws ClassCastException. An empty
        // argument array throws ArrayIndexOutOfBoundsException.
        req.setReserve((String) args[0]);
        return ThriftMessageUtil.serialize(req);
    }

    @Override
    public Class<? extends TBase> getResponseClass() {
        return GetHomeworkCountListRsp.class;
    }

    @Override
    public boolean isValid(TBase hostResponse) {
        // The cast runs before the emptiness check, so a reply of another type throws instead of
        // returning false.
        return StringUtils.isNotEmpty((GetHomeworkCountListRsp) hostResponse);
    }

}
