/*
 * Writes a comment on a news item. encodeBody builds a PostWriteCommentReq from the news id, the
 * text, a share flag and an optional referenced comment id, then serializes it with
 * ThriftMessageUtil. The reply is decoded as PostWriteCommentRsp and accepted when it is non-null.
 */
package com.qualatec.cloudcampus.net.protocol.business;

import com.qualatec.cloudcampus.net.NetworkManager.ResponseCallback;
import com.qualatec.cloudcampus.net.protocol.BaseProtocol;
import com.qualatec.cloudcampus.net.protocol.ThriftMessageUtil;
import com.qualatec.thrift.cloudcampus.PostWriteCommentReq;
import com.qualatec.thrift.cloudcampus.PostWriteCommentRsp;
import com.qualatec.thrift.common.CommandType;

import java.nio.ByteBuffer;

import org.apache.thrift.TBase;

public class PostWriteCommentProtocol extends BaseProtocol{

    /**
     * Because args is a plain Object[], a callback binds here only when the arguments are passed
     * as an explicit array. Otherwise the varargs constructor below is chosen and the callback
     * becomes args[0].
     */
    public PostWriteCommentProtocol(ResponseCallback<TBase> callback, Object[] args) {
        super(callback, args);
    }
    public PostWriteCommentProtocol(Object ...args) {
        super(args);
    }
    @Override
    public CommandType getCmd() {
        return CommandType.Cmd_End;
    }

    @Override
    public String getRequestName() {
        return PostWriteCommentReq.class.getSimpleName();
    }

    /**
     * args[3] is compared after unboxing, so it must be a non-null Long. For example, 0L leaves
     * refCommentId unset, while 42L sets it to 42.
     */
    @Override
    public ByteBuffer encodeBody(Object... args) {
        PostWriteCommentReq req = new PostWriteCommentReq();
        req.setNewsId((Long) args[0]);
        req.setComment((String) args[1]);
        req.setIsShared((Boolean) args[2]);
        // a reference comment id of 0 means the comment replies to no other comment
        if((Long) args[3] != 0)
            req.setRefCommentId((Long) args[3]);
        return ThriftMessageUtil.serialize(req);
    }

    @Override
    public Class<? extends TBase> getResponseClass() {
        return PostWriteCommentRsp.class;
    }

    @Override
    public boolean isValid(TBase tBase) {
        return tBase != null;
    }
}
