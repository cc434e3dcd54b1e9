/*
 * Asks for a list of behavior counts: an empty GetBehaviorCountListReq is serialized, and the
 * GetBehaviorCountListRsp reply counts as valid only when it carries a count list.
 */
package com.qualatec.cloudcampus.net.protocol.business;

import com.qualatec.cloudcampus.net.protocol.BaseProtocol;
import com.qualatec.cloudcampus.net.protocol.ThriftMessageUtil;
import com.qualatec.thrift.cloudcampus.GetBehaviorCountListReq;
import com.qualatec.thrift.cloudcampus.GetBehaviorCountListRsp;
import com.qualatec.thrift.common.CommandType;

import java.nio.ByteBuffer;

import org.apache.thrift.TBase;

/** 获取统计数量 */
public class GetBehaviorCountListProtocol extends BaseProtocol {

    public GetBehaviorCountListProtocol(Object... args) {
        super(args);
    }

    @Override
    public CommandType getCmd() {
        return CommandType.Cmd_End;
    }

    @Override
    public String getRequestName() {
        return GetBehaviorCountListReq.class.getSimpleName();
    }

    /**
     * The request takes no parameters; any arguments are ignored.
     */
    @Override
    public ByteBuffer encodeBody(Object... args) {
        GetBehaviorCountListReq req = new GetBehaviorCountListReq();
        return ThriftMessageUtil.serialize(req);
    }

    @Override
    public Class<? extends TBase> getResponseClass() {
        return GetBehaviorCountListRsp.class;
    }

    /**
     * Casting null yields null, so a null response reaches the null check and returns false. A
     * non-null response of another TBase type throws ClassCastException. An empty list still
     * passes, since only a null list is rejected.
     */
    @Override
    public boolean isValid(TBase response) {
        GetBehaviorCountListRsp resp = (GetBehaviorCountListRsp) response;
        return resp != null && resp.getBehaviorCountList() != null;
    }
}
