/*
 * Sends a feed action, a FeedOperation plus the id it applies to, as a PostFeedActionReq under
 * Post_FeedAction, and expects a PostFeedActionRsp back. isValid rejects only a null reply.
 */
package com.qualatec.cloudcampus.net.protocol.business;

import com.qualatec.cloudcampus.net.NetworkManager;
import com.qualatec.cloudcampus.net.protocol.BaseProtocol;
import com.qualatec.cloudcampus.net.protocol.ThriftMessageUtil;
import com.qualatec.thrift.cloudcampus.FeedOperation;
import com.qualatec.thrift.cloudcampus.PostFeedActionReq;
import com.qualatec.thrift.cloudcampus.PostFeedActionRsp;
import com.qualatec.thrift.common.CommandType;

import java.nio.ByteBuffer;

import org.apache.thrift.TBase;

public class PostFeedActionRequest extends BaseProtocol {
    private static final String TAG = PostCommentRequest.class.getSimpleName();

    /**
     * The callback constructor and the plain constructor both forward straight to the superclass.
     */
    public PostFeedActionRequest(NetworkManager.ResponseCallback callback, Object... args) {
        super(callback, args);
    }

    public PostFeedActionRequest(Object... args) {
        super(args);
    }

    @Override
    public CommandType getCmd() {
        return CommandType.Post_FeedAction;
    }

    @Override
    public String getRequestName() {
        return PostFeedActionReq.class.getSimpleName();
    }

    @Override
    public ByteBuffer encodeBody(Object... args) {
        PostFeedActionReq postFeedActionReq = new PostFeedActionReq();
        // The operation comes first and the id second, the reverse of PostCommentRequest, where
        // the id leads. The id must be a boxed Long, so an Integer 3 throws ClassCastException.
        postFeedActionReq.setActionType((FeedOperation)args[0]);
        postFeedActionReq.setActionId((long) args[1]);

        return ThriftMessageUtil.serialize(postFeedActionReq);
    }

    @Override
    public Class<? extends TBase> getResponseClass() {
        return PostFeedActionRsp.class;
    }

    @Override
    public boolean isValid(TBase object) {
        return object != null;
    }
}
