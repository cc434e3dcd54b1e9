/*
 * Posts a new amusement entry. encodeBody puts the single AmusementInfo argument into a
 * PostAmusementReq and serializes it with ThriftMessageUtil under Post_Amusement, and the response
 * type is PostAmusementRsp. isValid returns true for every reply, null included.
 */
package com.qualatec.cloudcampus.net.protocol.business;

import com.qualatec.cloudcampus.net.protocol.BaseProtocol;
import com.qualatec.cloudcampus.net.protocol.ThriftMessageUtil;
import com.qualatec.thrift.cloudcampus.AmusementInfo;
import com.qualatec.thrift.cloudcampus.PostAmusementReq;
import com.qualatec.thrift.cloudcampus.PostAmusementRsp;
import com.qualatec.thrift.common.CommandType;

import java.nio.ByteBuffer;

import org.apache.thrift.TBase;

public class PostAmusementRequest extends BaseProtocol {
    public PostAmusementRequest(Object... args) {
        super(args);
    }

    @Override
    public CommandType getCmd() {
        return CommandType.Post_Amusement;
    }

    @Override
    public String getRequestName() {
        return PostAmusementReq.class.getSimpleName();
    }

    @Override
    public ByteBuffer encodeBody(Object... args) {
        PostAmusementReq postAmusementReq = new PostAmusementReq();
        // Only args[0] is read, so extra arguments are ignored; an empty array throws
        // ArrayIndexOutOfBoundsException.
        postAmusementReq.setBase((AmusementInfo) args[0]);
        return ThriftMessageUtil.serialize(postAmusementReq);
    }

    @Override
    public Class<? extends TBase> getResponseClass() {
        return PostAmusementRsp.class;
    }

    @Override
    public boolean isValid(TBase object) {
        return true;
    }

}
