/*
 * Sends one question string as a PostQuestionReq under Cmd_End and reads the reply as a
 * PostQuestionRsp. isValid rejects only null.
 */
package com.qualatec.cloudcampus.net.protocol.business;

import com.qualatec.cloudcampus.net.NetworkManager;
import com.qualatec.cloudcampus.net.protocol.BaseProtocol;
import com.qualatec.cloudcampus.net.protocol.ThriftMessageUtil;
import com.qualatec.thrift.cloudcampus.PostQuestionReq;
import com.qualatec.thrift.cloudcampus.PostQuestionRsp;
import com.qualatec.thrift.common.CommandType;

import java.nio.ByteBuffer;

import org.apache.thrift.TBase;

public class PostQuestionRequest extends BaseProtocol {

    /**
     * This constructor takes the arguments as an explicit Object array, while the second one takes
     * varargs; both forward to the superclass.
     */
    public PostQuestionRequest(NetworkManager.ResponseCallback<TBase> callBack, Object[] contentObject) {
        super(callBack, contentObject);
    }

    public PostQuestionRequest(Object... args) {
        super(args);
    }

    @Override
    public CommandType getCmd() {
        return CommandType.Cmd_End;
    }

    @Override
    public String getRequestName() {
        return PostQuestionReq.class.getSimpleName();
    }

    @Override
    public ByteBuffer encodeBody(Object... args) {
        PostQuestionReq postQuestionReq = new PostQuestionReq();
        // Only args[0] is read. A null question passes the String cast, and an empty array throws
        // ArrayIndexOutOfBoundsException.
        postQuestionReq.setQuestion((String)args[0]);
        return ThriftMessageUtil.serialize(postQuestionReq);
    }

    @Override
    public Class<? extends TBase> getResponseClass() {
        return PostQuestionRsp.class;
    }

    @Override
    public boolean isValid(TBase object) {
        return object != null;
    }
}
