/*
 * Publishes homework to classes. encodeBody logs the first argument, fills a PublishHomeworkReq
 * with content, photo URLs, class ids and a check flag, and serializes it through
 * ThriftMessageUtil. Replies decode as PublishHomeworkRsp, and isValid accepts all of them.
 */
package com.qualatec.cloudcampus.net.protocol.business;

import com.qualatec.cloudcampus.net.NetworkManager.ResponseCallback;
import com.qualatec.cloudcampus.net.protocol.BaseProtocol;
import com.qualatec.cloudcampus.net.protocol.ThriftMessageUtil;
import com.qualatec.thrift.cloudcampus.PublishHomeworkReq;
import com.qualatec.thrift.cloudcampus.PublishHomeworkRsp;
import com.qualatec.thrift.common.CommandType;

import java.nio.ByteBuffer;
import java.util.List;

import logging.core.Logger;

import org.apache.thrift.TBase;

public class PublishHomeworkProtocol extends BaseProtocol{
    private static final String TAG = PublishHomeworkProtocol.class.getSimpleName();

    public PublishHomeworkProtocol(ResponseCallback callback, Object... args) {
        super(callback, args);
    }

    @Override
    public CommandType getCmd() {
        return CommandType.Publish_Homework;
    }

    @Override
    public String getRequestName() {
        return PublishHomeworkReq.class.getSimpleName();
    }

    /**
     * Expects a content String, a photo URL List, a class id List and a Boolean needCheck, in that
     * order. The log line runs before any cast, so it is written even when a later cast fails.
     */
    @Override
    public ByteBuffer encodeBody(Object... args) {
        Logger.log("getRequestBody"+ args[0]);
        PublishHomeworkReq req = new PublishHomeworkReq();
        req.setContent((String)args[0]);
        req.setPhotoURLs((List)args[1]);
        req.setClassIds((List)args[2]);
        req.setNeedCheck((Boolean)args[3]);
        return ThriftMessageUtil.serialize(req);
    }

    @Override
    public Class<? extends TBase> getResponseClass() {
        return PublishHomeworkRsp.class;
    }

    /**
     * Every response is accepted, null included.
     */
    @Override
    public boolean isValid(TBase tBase) {
        return true;
    }
}
