/*
 * Reports a feed with a text reason. encodeBody puts the feed id and the reason into a
 * PostFeedReportReq under CommandType.Unknown, and the reply type is PostFeedReportRsp. isValid
 * accepts every reply.
 */
package com.qualatec.cloudcampus.net.protocol.business;

import com.qualatec.cloudcampus.net.protocol.BaseProtocol;
import com.qualatec.cloudcampus.net.protocol.ThriftMessageUtil;
import com.qualatec.thrift.cloudcampus.PostFeedReportReq;
import com.qualatec.thrift.cloudcampus.PostFeedReportRsp;
import com.qualatec.thrift.common.CommandType;

import java.nio.ByteBuffer;

import org.apache.thrift.TBase;

public class PostFeedReportRequest extends BaseProtocol {
    public PostFeedReportRequest(Object... args) {
        super(args);
    }

    @Override
    public CommandType getCmd() {
        return CommandType.Unknown;
    }

    @Override
    public String getRequestName() {
        return PostFeedReportReq.class.getSimpleName();
    }

    @Override
    public ByteBuffer encodeBody(Object... args) {
        PostFeedReportReq postFeedReportReq = new PostFeedReportReq();
        // The id comes first and must be a boxed Long. A null reason passes the String cast.
        postFeedReportReq.setFeedId((long)args[0]);
        postFeedReportReq.setReason((String)args[1]);
        return ThriftMessageUtil.serialize(postFeedReportReq);
    }

    @Override
    public Class<? extends TBase> getResponseClass() {
        return PostFeedReportRsp.class;
    }

    @Override
    public boolean isValid(TBase object) {
        return true;
    }

}
