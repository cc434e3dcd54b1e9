/*
 * Posts a school notice. encodeBody maps seven positional arguments onto a PostSchoolNoticeReq and
 * serializes it through ThriftMessageUtil, getResponseClass names PostSchoolNoticeRsp as the
 * decode target, and isValid accepts every response.
 */
package com.qualatec.cloudcampus.net.protocol.business;

import com.qualatec.cloudcampus.net.NetworkManager.ResponseCallback;
import com.qualatec.cloudcampus.net.protocol.BaseProtocol;
import com.qualatec.cloudcampus.net.protocol.ThriftMessageUtil;
import com.qualatec.thrift.cloudcampus.NoticeScope;
import com.qualatec.thrift.cloudcampus.PostSchoolNoticeReq;
import com.qualatec.thrift.cloudcampus.PostSchoolNoticeRsp;
import com.qualatec.thrift.common.CommandType;

import java.nio.ByteBuffer;
import java.util.List;

import org.apache.thrift.TBase;

/**
 * Function  : 校通知
 */
public class PostSchoolNoticeProtocol extends BaseProtocol {

    public PostSchoolNoticeProtocol(ResponseCallback callback, Object... args) {
        super(callback, args);
    }

    @Override
    public CommandType getCmd() {
        return null;
    }

    @Override
    public String getRequestName() {
        return PostSchoolNoticeReq.class.getSimpleName();
    }

    /**
     * Arguments come in this order: content String, needConfirm Boolean, NoticeScope, photo URL
     * list, id list, class id list, Long post time. Each list is passed through as a raw List, and
     * a mismatched type throws ClassCastException at its cast.
     */
    @Override
    public ByteBuffer encodeBody(Object... args) {
        PostSchoolNoticeReq req = new PostSchoolNoticeReq();
        req.setContent((String) args[0]);
        req.setNeedConfirm((Boolean) args[1]);
        req.setNoticeType((NoticeScope) args[2]);
        req.setPhotoURLs((List) args[3]);
        req.setIds((List) args[4]);
        req.setClassIds((List) args[5]);
        req.setPostTime((Long) args[6]);
        return ThriftMessageUtil.serialize(req);
    }

    @Override
    public Class<? extends TBase> getResponseClass() {
        return PostSchoolNoticeRsp.class;
    }

    /**
     * Returns true for any response, including null, so no field is checked here.
     */
    @Override
    public boolean isValid(TBase tBase) {
        return true;
    }
}
