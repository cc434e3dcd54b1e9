/*
 * Creates a feed post under Post_Feed from seven positional arguments, packed into a PostFeedReq
 * and serialized by ThriftMessageUtil. The reply is a PostFeedRsp, and isValid rejects only null.
 */
package com.qualatec.cloudcampus.net.protocol.business;

import com.qualatec.cloudcampus.net.NetworkManager;
import com.qualatec.cloudcampus.net.protocol.BaseProtocol;
import com.qualatec.cloudcampus.net.protocol.ThriftMessageUtil;
import com.qualatec.thrift.cloudcampus.Audio;
import com.qualatec.thrift.cloudcampus.LinkText;
import com.qualatec.thrift.cloudcampus.PostFeedReq;
import com.qualatec.thrift.cloudcampus.PostFeedRsp;
import com.qualatec.thrift.cloudcampus.Share;
import com.qualatec.thrift.common.CommandType;

import java.nio.ByteBuffer;
import java.util.List;

import org.apache.thrift.TBase;

public class PostFeedRequest extends BaseProtocol {
    private static final String TAG = PostFeedRequest.class.getSimpleName();

    public PostFeedRequest(NetworkManager.ResponseCallback callback, Object... args) {
        super(callback, args);
    }

    public PostFeedRequest(Object... args) {
        super(args);
    }

    @Override
    public CommandType getCmd() {
        return CommandType.Post_Feed;
    }

    @Override
    public String getRequestName() {
        return PostFeedReq.class.getSimpleName();
    }

    /**
     * The order is 0 content, 1 photo list, 2 fake id, 3 act id, 4 feed type, 5 share, 6 audio.
     * Every index is read, so all seven slots must exist even when they hold null.
     */
    @Override
    public ByteBuffer encodeBody(Object... args) {
        PostFeedReq postFeedReq = new PostFeedReq();
        postFeedReq.setContent((LinkText) args[0]);
        postFeedReq.setPhotoList((List) args[1]);
        // String.valueOf converts any object, so a Long 1001 becomes "1001" and a null becomes the
        // text "null" instead of failing.
        postFeedReq.setFakeId(String.valueOf(args[2]));
        postFeedReq.setActId((long)args[3]);
        postFeedReq.setFeedType((Integer)args[4]);
        postFeedReq.setShare((Share)args[5]);
        postFeedReq.setAudio((Audio)args[6]);

        return ThriftMessageUtil.serialize(postFeedReq);
    }

    @Override
    public Class<? extends TBase> getResponseClass() {
        return PostFeedRsp.class;
    }

    @Override
    public boolean isValid(TBase object) {
        return object != null;
    }
}
