/*
 * Posts a list of school background image URLs. encodeBody places a List into a
 * PostSchoolBackgroundImgReq and serializes it with ThriftMessageUtil, and the reply is decoded as
 * PostSchoolBackgroundImgRsp. Only the args constructor exists, so no ResponseCallback is passed
 * to BaseProtocol here.
 */
package com.qualatec.cloudcampus.net.protocol.business;

import com.qualatec.cloudcampus.net.protocol.BaseProtocol;
import com.qualatec.cloudcampus.net.protocol.ThriftMessageUtil;
import com.qualatec.thrift.common.CommandType;

import java.nio.ByteBuffer;
import java.util.List;

import org.apache.thrift.TBase;

public class PostSchoolBackgroundImgProtocol extends BaseProtocol{
    public PostSchoolBackgroundImgProtocol(Object ...args) {
        super(args);
    }

    @Override
    public CommandType getCmd() {
        return CommandType.Cmd_End;
    }

    @Override
    public String getRequestName() {
        return PostSchoolBackgroundImgReq.class.getSimpleName();
    }

    /**
     * args[0] is cast to a raw List, so its element type is not checked at this point.
     */
    @Override
    public ByteBuffer encodeBody(Object... args) {
        PostSchoolBackgroundImgReq req = new PostSchoolBackgroundImgReq();
        req.setUrlList((List) args[0]);
        return ThriftMessageUtil.serialize(req);
    }

    @Override
    public Class<? extends TBase> getResponseClass() {
        return PostSchoolBackgroundImgRsp.class;
    }

    /**
     * Any non-null response is valid.
     */
    @Override
    public boolean isValid(TBase tBase) {
        return tBase != null;
    }
}
