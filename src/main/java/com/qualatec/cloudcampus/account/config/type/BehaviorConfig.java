/*
 * Syncs the performance report config as a ConfigSync of type UpdateBehavior. It fetches the
 * config from NetworkManager and saves it through PerformanceConfigCache on an IO thread. It then
 * calls onConfigUpdated or markFailed on the main thread.
 */
package com.qualatec.cloudcampus.account.config.type;

import logging.core.Logger;

import com.qualatec.cloudcampus.account.config.ConfigUpdateRequest;
import com.qualatec.cloudcampus.net.NetworkManager;
import com.qualatec.thrift.cloudcampus.GetPerformanceReportConfigRsp;
import com.qualatec.thrift.cloudcampus.UpdateType;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class BehaviorConfig extends ConfigSync {
    public BehaviorConfig(long timestamp) {
        super(timestamp);
    }

    public BehaviorConfig(boolean force) {
        super(force);
    }

    @Override
    protected UpdateType getType() {
        return UpdateType.UpdateBehavior;
    }

    @Override
    public void sync(final ConfigUpdateRequest request) {
        Logger.debug("request PerformanceConfig");

        // Saving happens in doOnNext on Schedulers.io() before the hop to the main thread, so the
        // cache already holds the response when onConfigUpdated runs. A failure while saving is
        // delivered to the error callback.
        NetworkManager.getInstance().getPerformanceReportConfig().observeOn(Schedulers.io()).doOnNext(new Action1<GetPerformanceReportConfigRsp>() {
            @Override
            public void call(GetPerformanceReportConfigRsp studentsPerformanceTSR) {
                saveResponse(studentsPerformanceTSR);
            }

            private void saveResponse(GetPerformanceReportConfigRsp getPerformanceReportConfigRsp) {
                // The response is attached to the current user's profile. If no profile exists, it
                // is dropped, but success is still reported.
                PerformanceConfigCache.getInstance().saveReportConfig(getPerformanceReportConfigRsp);
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<GetPerformanceReportConfigRsp>() {

            @Override
            public void call(GetPerformanceReportConfigRsp getPerformanceReportConfigRsp) {
                onSuccess(getPerformanceReportConfigRsp);
            }

            private void onSuccess(GetPerformanceReportConfigRsp getPerformanceReportConfigRsp) {
                Logger.debug("get PerformanceConfig success");
                request.onConfigUpdated(BehaviorConfig.this);
            }
        }, new Action1<Throwable>() {

            @Override
            public void call(Throwable throwable) {
                onFailure(throwable);
            }

            private void onFailure(Throwable throwable) {
                Logger.debug("get PerformanceConfig Failed " + throwable.getMessage());
                // The request is marked failed, and the throwable is only logged.
                request.markFailed();
            }
        });
    }
}
