/*
 * Turns a scheduled-notice response into one list that holds both class and school notices, newest
 * first.
 */
package com.qualatec.cloudcampus.module.notice;

import com.qualatec.thrift.cloudcampus.GetPreNoticeListRsp;
import com.qualatec.thrift.cloudcampus.NoticeFeed;
import com.qualatec.thrift.cloudcampus.SchoolNoticeFeed;

import java.util.ArrayList;
import java.util.List;

/**
 * 定时发送的通知：type 1 为班级通知，type 2 为学校通知
 */
public class PreNoticeBean {
    public long noticeId;
    public long createTime;
    public int type;
    public NoticeFeed classNoticeFeed;
    public SchoolNoticeFeed schoolNoticeFeed;

    public static List<PreNoticeBean> fromResponse(GetPreNoticeListRsp rsp) {
        List<PreNoticeBean> beans = new ArrayList<>();
        // Merging goes through UnifiedNoticeBean.merge, so the type codes, the handling of null
        // lists and the newest-first order match the regular notice list; rsp itself must not be
        // null.
        for (UnifiedNoticeBean item : UnifiedNoticeBean.merge(rsp.getClassNoticeList(), rsp.getSchoolNoticeList())) {
            PreNoticeBean bean = new PreNoticeBean();
            // Fields are copied one by one into this bean, which has no database mapping.
            bean.noticeId = item.noticeId;
            bean.createTime = item.createTime;
            bean.type = item.type;
            bean.classNoticeFeed = item.classNoticeFeed;
            bean.schoolNoticeFeed = item.schoolNoticeFeed;
            beans.add(bean);
        }
        return beans;
    }
}
