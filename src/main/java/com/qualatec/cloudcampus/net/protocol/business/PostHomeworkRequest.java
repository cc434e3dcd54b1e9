/*
 * Submits homework as a PostHomeworkReq holding a photo list, a subject id and text, and expects a
 * PostHomeworkRsp back. getCmd returns null rather than a CommandType, and isValid accepts every
 * reply.
 */
package com.qualatec.cloudcampus.net.protocol.business;

import com.qualatec.cloudcampus.net.protocol.BaseProtocol;
import com.qualatec.cloudcampus.net.protocol.ThriftMessageUtil;
import com.qualatec.thrift.common.CommandType;
import com.qualatec.thrift.homeworkcheck.PostHomeworkReq;
import com.qualatec.thrift.homeworkcheck.PostHomeworkRsp;

import java.nio.ByteBuffer;
import java.util.List;

import org.apache.thrift.TBase;

public class PostHomeworkRequest extends BaseProtocol {
    public PostHomeworkRequest(Object... args) {
        super(args);
    }

    @Override
    public CommandType getCmd() {
        return null;
    }

    @Override
    public String getRequestName() {
        return PostHomeworkReq.class.getSimpleName();
    }

    @Override
    public ByteBuffer encodeBody(Object... args) {
        PostHomeworkReq postHomeworkReq = new PostHomeworkReq();
        // The order is photos, subject id, text. The subject id must be a boxed Long, and the raw
        // List cast does not check element types.
        postHomeworkReq.setPhotoList((List) args[0]);
        postHomeworkReq.setSubjectId((long) args[1]);
        postHomeworkReq.setText((String) args[2]);
        return ThriftMessageUtil.serialize(postHomeworkReq);
    }

    @Override
    public Class<? extends TBase> getResponseClass() {
        return PostHomeworkRsp.class;
    }

    @Override
    public boolean isValid(TBase object) {
        return true;
    }
}
