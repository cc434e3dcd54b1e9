/*
 * Posts a notice to a set of classes. Five positional arguments go into a PostNoticeFeedReq
 * serialized under Post_Notice_Feed, and the reply is a PostNoticeFeedRsp. isValid accepts every
 * reply, and only a callback constructor is offered.
 */
package com.qualatec.cloudcampus.net.protocol.business;

import com.qualatec.cloudcampus.net.NetworkManager;
import com.qualatec.cloudcampus.net.protocol.BaseProtocol;
import com.qualatec.cloudcampus.net.protocol.ThriftMessageUtil;
import com.qualatec.thrift.cloudcampus.PostNoticeFeedReq;
import com.qualatec.thrift.cloudcampus.PostNoticeFeedRsp;
import com.qualatec.thrift.common.CommandType;

import java.nio.ByteBuffer;
import java.util.List;

import org.apache.thrift.TBase;

public class PostNoticeFeedRequest extends BaseProtocol {

    public PostNoticeFeedRequest(NetworkManager.ResponseCallback callback, Object... args) {
        super(callback, args);
    }

    @Override
    public CommandType getCmd() {
        return CommandType.Post_Notice_Feed;
    }

    @Override
    public String getRequestName() {
        return PostNoticeFeedReq.class.getSimpleName();
    }

    @Override
    public ByteBuffer encodeBody(Object... args) {
        PostNoticeFeedReq postNoticeFeedReq = new PostNoticeFeedReq();
        // Slots 0 to 2 let null pass their casts, but slots 3 and 4 are unboxed. A null flag or
        // time therefore throws NullPointerException, and an Integer time such as 0 throws
        // ClassCastException.
        postNoticeFeedReq.setContent((String) args[0]); // 发布内容
        postNoticeFeedReq.setPhotoURLs((List) args[1]); // 图片地址
        postNoticeFeedReq.setClassIds((List) args[2]); // 需要公告的班级
        postNoticeFeedReq.setNeedCheck((boolean) args[3]); // 是否需要查看
        postNoticeFeedReq.setPostTime((long) args[4]); // 发送时间

        return ThriftMessageUtil.serialize(postNoticeFeedReq);
    }

    @Override
    public Class<? extends TBase> getResponseClass() {
        return PostNoticeFeedRsp.class;
    }

    @Override
    public boolean isValid(TBase object) {
        return true;
    }
}
