/*
 * Builds a comment on a feed. encodeBody fills a PostCommentReq with the feed id, the LinkText
 * content and, when given, the UserInfo being replied to, then serializes it under Post_Comment.
 * The reply is read as PostCommentRsp, and isValid rejects only null.
 */
package com.qualatec.cloudcampus.net.protocol.business;

import com.qualatec.cloudcampus.net.NetworkManager;
import com.qualatec.cloudcampus.net.protocol.BaseProtocol;
import com.qualatec.cloudcampus.net.protocol.ThriftMessageUtil;
import com.qualatec.thrift.cloudcampus.LinkText;
import com.qualatec.thrift.cloudcampus.PostCommentReq;
import com.qualatec.thrift.cloudcampus.PostCommentRsp;
import com.qualatec.thrift.cloudcampus.UserInfo;
import com.qualatec.thrift.common.CommandType;

import java.nio.ByteBuffer;

import org.apache.thrift.TBase;

public class PostCommentRequest extends BaseProtocol {
    private static final String TAG = PostCommentRequest.class.getSimpleName();

    /**
     * Callers can pass a ResponseCallback or only the arguments; both constructors hand everything
     * to the superclass.
     */
    public PostCommentRequest(NetworkManager.ResponseCallback callback, Object... args) {
        super(callback, args);
    }

    public PostCommentRequest(Object... args) {
        super(args);
    }

    @Override
    public CommandType getCmd() {
        return CommandType.Post_Comment;
    }

    @Override
    public String getRequestName() {
        return PostCommentReq.class.getSimpleName();
    }

    @Override
    public ByteBuffer encodeBody(Object... args) {
        PostCommentReq postCommentReq = new PostCommentReq();
        postCommentReq.setFeedId((long)args[0]);
        postCommentReq.setContent((LinkText) args[1]);
        // args[2] must still be present, as null, for a comment that replies to no one. When it is
        // null, the reply field stays unset instead of being set to null.
        if (args[2] != null) {
            postCommentReq.setReply((UserInfo) args[2]);
        }
        return ThriftMessageUtil.serialize(postCommentReq);
    }

    @Override
    public Class<? extends TBase> getResponseClass() {
        return PostCommentRsp.class;
    }

    @Override
    public boolean isValid(TBase object) {
        return object != null;
    }
}
