/*
 * Requests the credit exchange scale: an empty ExchangeScaleReq is serialized under
 * Get_CreditExchangeScale, and the reply is decoded as ExchangeScaleRsp.
 */
package com.qualatec.cloudcampus.net.protocol.business;

import com.qualatec.cloudcampus.net.NetworkManager.ResponseCallback;
import com.qualatec.cloudcampus.net.protocol.BaseProtocol;
import com.qualatec.cloudcampus.net.protocol.ThriftMessageUtil;
import com.qualatec.thrift.cloudcampus.ExchangeScaleReq;
import com.qualatec.thrift.cloudcampus.ExchangeScaleRsp;
import com.qualatec.thrift.common.CommandType;

import java.nio.ByteBuffer;

import org.apache.thrift.TBase;

/**
 * 积分比例
 * 
 */
public class ExchangeScaleProtocol extends BaseProtocol {

    public ExchangeScaleProtocol(ResponseCallback callback, Object... args) {
        super(callback, args);
    }

    @Override
    public CommandType getCmd() {
        return CommandType.Get_CreditExchangeScale;
    }

    @Override
    public String getRequestName() {
        return ExchangeScaleReq.class.getSimpleName();
    }

    /**
     * Builds the request with no fields set; encodeBody ignores whatever arguments it receives.
     */
    @Override
    public ByteBuffer encodeBody(Object... args) {

        return ThriftMessageUtil.serialize(new ExchangeScaleReq());
    }

    @Override
    public Class<? extends TBase> getResponseClass() {
        return ExchangeScaleRsp.class;
    }

    /**
     * Valid as long as a response object arrives; its fields are not examined.
     */
    @Override
    public boolean isValid(TBase response) {
        return response != null;
    }

}
