/*
 * Fetches the current system notice and shows it in a dialog once per notice id, remembering the
 * last shown id through CacheHelper under NOTICE_ID. A failed request is ignored, and a response
 * without a notice shows nothing.
 */
package com.qualatec.cloudcampus.player;

import android.app.Activity;

import com.qualatec.common.util.DialogUtil;
import com.qualatec.base.helper.CacheHelper;
import com.qualatec.cloudcampus.net.NetworkManager;
import com.qualatec.thrift.cloudcampus.GetSystemNoticeRsp;
import com.qualatec.thrift.cloudcampus.SystemNotice;

import rx.functions.Action1;

public class SystemNoticeManager {

    private static volatile SystemNoticeManager instance = null;


    public static SystemNoticeManager getInstance(){
        if ( instance == null ){
            synchronized ( SystemNoticeManager.class ){
                if ( instance == null ){
                    instance = new SystemNoticeManager();
                }
            }
        }
        return instance;
    }



    public void fetchSystemNotice(final Activity activity){
        // 拉取系统公告
        NetworkManager.getInstance().getSystemNotice().subscribe(new Action1<GetSystemNoticeRsp>() {
            @Override
            public void call(GetSystemNoticeRsp getSystemNoticeRsp) {
                SystemNotice notice = getSystemNoticeRsp.getSystemNotice();
                if ( notice != null ){
                    // A missing id defaults to 0: a first notice with id 5 shows and stores 5, a
                    // repeat of id 5 stays silent, and a notice with id 0 shows only after some
                    // other id has been stored.
                    Long noticeId = (Long) CacheHelper.get(activity,"NOTICE_ID", 0L);
                    if ( notice.getNoticeId() != noticeId ){
                        CacheHelper.put(activity,"NOTICE_ID",notice.getNoticeId());
                        DialogUtil.show(activity,notice.getTitle(),notice.getContent());
                    }
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
            }
        });
    }

}
