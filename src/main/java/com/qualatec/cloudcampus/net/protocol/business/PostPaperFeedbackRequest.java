/*
 * Sends paper feedback as a PostPaperFeedbackReq with a homework id, a marker id, a reason list
 * and a note, and expects a PostPaperFeedbackRsp back. getCmd returns null, and isValid accepts
 * every reply.
 */
package com.qualatec.cloudcampus.net.protocol.business;

import com.qualatec.cloudcampus.net.protocol.BaseProtocol;
import com.qualatec.cloudcampus.net.protocol.ThriftMessageUtil;
import com.qualatec.thrift.common.CommandType;
import com.qualatec.thrift.homeworkcheck.PostPaperFeedbackReq;
import com.qualatec.thrift.homeworkcheck.PostPaperFeedbackRsp;

import java.nio.ByteBuffer;
import java.util.List;

import org.apache.thrift.TBase;

public class PostPaperFeedbackRequest extends BaseProtocol {
    public PostPaperFeedbackRequest(Object... args) {
        super(args);
    }

    @Override
    public CommandType getCmd() {
        return null;
    }

    @Override
    public String getRequestName() {
        return PostPaperFeedbackReq.class.getSimpleName();
    }

    @Override
    public ByteBuffer encodeBody(Object... args) {
        PostPaperFeedbackReq postPaperFeedbackReq = new PostPaperFeedbackReq();
        // The first two slots are unboxed as long and must be Long objects. The list and note
        // slots let null pass their casts, and the raw List cast checks no element types.
        postPaperFeedbackReq.setHomeworkId((long)args[0]);
        postPaperFeedbackReq.setMarkerId((long)args[1]);
        postPaperFeedbackReq.setReasonList((List)args[2]);
        postPaperFeedbackReq.setNote((String)args[3]);
        return ThriftMessageUtil.serialize(postPaperFeedbackReq);
    }

    @Override
    public Class<? extends TBase> getResponseClass() {
        return PostPaperFeedbackRsp.class;
    }

    @Override
    public boolean isValid(TBase object) {
        return true;
    }
}
