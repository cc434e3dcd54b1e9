/*
 * Exchanges credit for a money amount: the amount given as the first argument goes into an
 * ExchangeUserCreditReq, which is serialized for Exchange_Credit. The reply is decoded as
 * ExchangeUserCreditRsp.
 */
package com.qualatec.cloudcampus.net.protocol.business;

import com.qualatec.cloudcampus.net.NetworkManager.ResponseCallback;
import com.qualatec.cloudcampus.net.protocol.BaseProtocol;
import com.qualatec.cloudcampus.net.protocol.ThriftMessageUtil;
import com.qualatec.thrift.cloudcampus.ExchangeUserCreditReq;
import com.qualatec.thrift.cloudcampus.ExchangeUserCreditRsp;
import com.qualatec.thrift.common.CommandType;

import java.nio.ByteBuffer;

import org.apache.thrift.TBase;

/**
 * 积分兑换Exchange_Credit
 * 
 */
public class ExchangeUserCreditProtocol extends BaseProtocol {

    public ExchangeUserCreditProtocol(ResponseCallback callback, Object... args) {
        super(callback, args);
    }

    @Override
    public CommandType getCmd() {
        return CommandType.Exchange_Credit;
    }

    @Override
    public String getRequestName() {
        return ExchangeUserCreditReq.class.getSimpleName();
    }

    /**
     * args[0] must be a Long: 100L sets money to 100, while an Integer 100 throws
     * ClassCastException. No range check happens here, so zero or negative amounts are sent as
     * given.
     */
    @Override
    public ByteBuffer encodeBody(Object... args) {
        ExchangeUserCreditReq req = new ExchangeUserCreditReq();
       req.setMoney((Long) args[0]);
        return ThriftMessageUtil.serialize(req);
    }

    @Override
    public Class<? extends TBase> getResponseClass() {
        return ExchangeUserCreditRsp.class;
    }

    /**
     * Only a null response is rejected.
     */
    @Override
    public boolean isValid(TBase response) {
        return response != null;
    }

}
