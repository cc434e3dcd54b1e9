/*
 * Fetches the exam configuration from the server as one ConfigSync step of type UpdateScore. The
 * network response is saved through ExamConfigManager on the io scheduler. Then, on the main
 * thread, the owning ConfigUpdateRequest is told this step finished, or is marked failed on any
 * error.
 */
package com.qualatec.cloudcampus.account.config.type;

import com.qualatec.cloudcampus.account.config.ConfigUpdateRequest;
import com.qualatec.cloudcampus.net.NetworkManager;
import com.qualatec.thrift.cloudcampus.GetExamConfigRsp;
import com.qualatec.thrift.cloudcampus.UpdateType;
import logging.core.Logger;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class ExamConfigRequest extends ConfigSync {
	public ExamConfigRequest(long timestamp){
		super(timestamp);
	}
	public ExamConfigRequest(boolean shouldUpdate) {
		super(shouldUpdate);
	}
	@Override
	protected UpdateType getType() {
		return UpdateType.UpdateScore;
	}

	@Override
	public void sync(final ConfigUpdateRequest request) {
		requestExamConfig(request);
	}

	private void requestExamConfig(final ConfigUpdateRequest request) {
		Logger.d("requestExamConfig");
		// Saving in doOnNext before switching to the main thread means onConfigUpdated runs only
		// after setExamConfig has returned. An exception thrown while saving also reaches the
		// error action.
		NetworkManager.getInstance().getExamConfig()
				.observeOn(Schedulers.io()).doOnNext(new Action1<GetExamConfigRsp>() {
			@Override
			public void call(GetExamConfigRsp examConfig) {
				saveExamConfig(examConfig);
			}

			public void saveExamConfig(GetExamConfigRsp examConfig) {
				ExamConfigManager.getInstance().setExamConfig(examConfig);
			}
		}).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<GetExamConfigRsp>() {
			@Override
			public void call(GetExamConfigRsp examConfig) {
				onExamConfigReceived(examConfig);
			}

			public void onExamConfigReceived(GetExamConfigRsp examConfig) {
				Logger.d("get ExamConfig success");
				// This sync object is passed, not the response, so the caller can tell which step
				// completed.
				request.onConfigUpdated(ExamConfigRequest.this);
			}
		}, new Action1<Throwable>() {
			@Override
			public void call(Throwable throwable) {
				onExamConfigError(throwable);
			}

			public void onExamConfigError(Throwable throwable) {
				Logger.d("get ExamConfig failed " + throwable.getMessage());
				request.markFailed();
			}
		});
	}

}
