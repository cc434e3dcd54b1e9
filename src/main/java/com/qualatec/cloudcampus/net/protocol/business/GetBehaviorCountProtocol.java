/*
 * Requests a behavior count summary: an empty GetBehaviorCountReq is serialized with
 * GetBehaviorCountRsp as the reply type. Validity depends on the summary being present.
 */
package com.qualatec.cloudcampus.net.protocol.business;

import com.qualatec.cloudcampus.net.protocol.BaseProtocol;
import com.qualatec.cloudcampus.net.protocol.ThriftMessageUtil;
import com.qualatec.thrift.cloudcampus.GetBehaviorCountReq;
import com.qualatec.thrift.cloudcampus.GetBehaviorCountRsp;
import com.qualatec.thrift.common.CommandType;

import java.nio.ByteBuffer;

import org.apache.thrift.TBase;

/** (我)活动统计数量信息 */
public class GetBehaviorCountProtocol extends BaseProtocol {

    /**
     * Takes arguments only; no ResponseCallback is given to the superclass.
     */
    public GetBehaviorCountProtocol(Object... args) {
        super(args);
    }

    @Override
    public CommandType getCmd() {
        return CommandType.Cmd_End;
    }

    @Override
    public String getRequestName() {
        return GetBehaviorCountReq.class.getSimpleName();
    }

    /**
     * No parameters are set, whatever args contains.
     */
    @Override
    public ByteBuffer encodeBody(Object... args) {
        GetBehaviorCountReq req = new GetBehaviorCountReq();
        return ThriftMessageUtil.serialize(req);
    }

    @Override
    public Class<? extends TBase> getResponseClass() {
        return GetBehaviorCountRsp.class;
    }

    /**
     * Casting a null response yields null, so the null check still runs and returns false; a
     * response of another TBase type throws ClassCastException. The response is valid only when
     * getBehaviorCount() is non-null.
     */
    @Override
    public boolean isValid(TBase response) {
        GetBehaviorCountRsp resp = (GetBehaviorCountRsp) response;
        return resp != null && resp.getBehaviorCount() != null;
    }
}
