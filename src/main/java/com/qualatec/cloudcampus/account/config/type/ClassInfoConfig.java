/*
 * Syncs the class list as a ConfigSync of type UpdateClasInfo. The response is handed to
 * ClassInfoManager.setClassList on an IO thread, and the request is then told of success or
 * failure on the main thread.
 */
package com.qualatec.cloudcampus.account.config.type;

import logging.core.Logger;

import com.qualatec.cloudcampus.account.config.ConfigUpdateRequest;
import com.qualatec.cloudcampus.net.NetworkManager;
import com.qualatec.thrift.cloudcampus.GetClassListRsp;
import com.qualatec.thrift.cloudcampus.UpdateType;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class ClassInfoConfig extends ConfigSync{
    public ClassInfoConfig(long timestamp) {
        super(timestamp);
    }

    public ClassInfoConfig(boolean force) {
        super(force);
    }

    @Override
    protected UpdateType getType() {
        return UpdateType.UpdateClasInfo;
    }

    @Override
    public void sync(final ConfigUpdateRequest request) {
        requestClassInfo(request);
    }

    /**
     * 获取班级信息
     */
    public void requestClassInfo(final ConfigUpdateRequest request) {
        Logger.debug("requestClassInfo");
        // The class list is stored before the main-thread success callback runs. A throw from
        // setClassList turns into the failure path.
        NetworkManager.getInstance().getClassList().observeOn(Schedulers.io()).doOnNext(new Action1<GetClassListRsp>() {
            @Override
            public void call(GetClassListRsp classInfoRsp) {
                saveResponse(classInfoRsp);
            }

            private void saveResponse(GetClassListRsp response) {
                ClassInfoManager.getInstance().setClassList(response);
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<GetClassListRsp>() {

            @Override
            public void call(GetClassListRsp response) {
                onSuccess(response);
            }

            private void onSuccess(GetClassListRsp response) {
                Logger.debug("get classInfo success");
                // The request learns that this config finished.
                request.onConfigUpdated(ClassInfoConfig.this);
            }
        }, new Action1<Throwable>() {

            @Override
            public void call(Throwable error) {
                onFailure(error);
            }

            private void onFailure(Throwable error) {
                Logger.error("get classInfo failed " + error.getMessage());
                // Unlike the address book and behavior syncs, this failure is logged at error
                // level, and the request is still marked failed.
                request.markFailed();
            }
        });
    }

}
