/*
 * Sends a homework id and a marker list as a PostAnswerFeedbackReq under Cmd_End and expects a
 * PostAnswerFeedbackRsp back. isValid accepts any reply.
 */
package com.qualatec.cloudcampus.net.protocol.business;

import com.qualatec.cloudcampus.net.protocol.BaseProtocol;
import com.qualatec.cloudcampus.net.protocol.ThriftMessageUtil;
import com.qualatec.thrift.common.CommandType;
import com.qualatec.thrift.homeworkcheck.PostAnswerFeedbackReq;
import com.qualatec.thrift.homeworkcheck.PostAnswerFeedbackRsp;

import java.nio.ByteBuffer;
import java.util.List;

import org.apache.thrift.TBase;

public class PostAnswerFeedbackRequest extends BaseProtocol {
    public PostAnswerFeedbackRequest(Object... args) {
        super(args);
    }

    @Override
    public CommandType getCmd() {
        return CommandType.Cmd_End;
    }

    @Override
    public String getRequestName() {
        return PostAnswerFeedbackReq.class.getSimpleName();
    }

    @Override
    public ByteBuffer encodeBody(Object... args) {
        PostAnswerFeedbackReq postAnswerFeedbackReq = new PostAnswerFeedbackReq();
        // args[0] must be a boxed Long, so a homework id passed as Integer 12 throws
        // ClassCastException rather than widening.
        postAnswerFeedbackReq.setHomeworkId((long)args[0]);
        // The list is cast raw, so element types are not checked at this cast.
        postAnswerFeedbackReq.setMarkerList((List)args[1]);
        return ThriftMessageUtil.serialize(postAnswerFeedbackReq);
    }

    @Override
    public Class<? extends TBase> getResponseClass() {
        return PostAnswerFeedbackRsp.class;
    }

    @Override
    public boolean isValid(TBase object) {
        return true;
    }
}
