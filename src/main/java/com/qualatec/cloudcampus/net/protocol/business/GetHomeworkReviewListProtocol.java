/*
 * Requests a page of homework review entries. encodeBody wraps the PageData in args[0] into a
 * GetHomeworkReviewListReq and serializes it via ThriftMessageUtil.serialize, and the reply is
 * read as GetHomeworkReviewListRsp. isValid accepts any non-null reply without casting it or
 * looking at its contents.
 */
package com.qualatec.cloudcampus.net.protocol.business;

import com.qualatec.thrift.homeworkcheck.GetHomeworkReviewListReq;
import com.qualatec.thrift.homeworkcheck.GetHomeworkReviewListRsp;
import com.qualatec.thrift.homeworkcheck.PageData;

import java.nio.ByteBuffer;

import org.apache.thrift.TBase;

import com.qualatec.cloudcampus.net.NetworkManager.ResponseCallback;
import com.qualatec.cloudcampus.net.protocol.BaseProtocol;
import com.qualatec.cloudcampus.net.protocol.ThriftMessageUtil;
import com.qualatec.thrift.common.CommandType;

/**
 * 作业评讲列表
 * 
 */
public class GetHomeworkReviewListProtocol extends BaseProtocol {

    public GetHomeworkReviewListProtocol(Object... args) {
        super(args);
    }

    /**
     * This constructor takes a ResponseCallback typed on TBase, while the other accepts args
     * alone.
     */
    public GetHomeworkReviewListProtocol(ResponseCallback<TBase> callback, Object... args) {
        super(callback, args);
    }

    @Override
    public CommandType getCmd() {
        return CommandType.Cmd_End;
    }

    @Override
    public String getRequestName() {
        return GetHomeworkReviewListReq.class.getSimpleName();
    }

    @Override
    public Class<? extends TBase> getResponseClass() {
        return GetHomeworkReviewListRsp.class;
    }

    @Override
    public ByteBuffer encodeBody(Object... args) {
        GetHomeworkReviewListReq req = new GetHomeworkReviewListReq();
        // args[0] must be a homeworkcheck PageData, not the CommonPageContext used by the
        // cloudcampus list protocols. A null args[0] casts without error and reaches setPage.
        req.setPage((PageData) args[0]);
        return ThriftMessageUtil.serialize(req);
    }

    @Override
    public boolean isValid(TBase response) {
        if (response != null) {
            return true;
        } else
            return false;
    }
}
