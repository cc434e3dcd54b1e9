/*
 * Fetches the splash screen list as a ConfigSync step of type UpdateSplashScreen, using a
 * NetworkManager callback rather than an observable. On success the list is saved through
 * SplashScreenManager before the owning ConfigUpdateRequest is told this step finished. On error
 * the request is marked failed.
 */
package com.qualatec.cloudcampus.account.config.type;

import com.qualatec.cloudcampus.account.config.ConfigUpdateRequest;
import com.qualatec.cloudcampus.net.NetworkManager;
import com.qualatec.thrift.cloudcampus.UpdateType;
import com.qualatec.thrift.splashscreen.GetSplashScreenListRsp;
import logging.core.Logger;

public class SplashScreenRequest extends ConfigSync{ //开机动画
	public SplashScreenRequest(long timestamp){
		super(timestamp);
	}
	public SplashScreenRequest(boolean shouldUpdate) {
		super(shouldUpdate);
	}
	@Override
	protected UpdateType getType() {
		return UpdateType.UpdateSplashScreen;
	}


	@Override
	public void sync(final ConfigUpdateRequest request) {
		requestSplashScreen(request);
	}
	private void requestSplashScreen(final ConfigUpdateRequest request){
		Logger.d("requestSplashScreen");
		NetworkManager.getInstance().fetchSplashScreenList(new NetworkManager.ResponseCallback<GetSplashScreenListRsp>() {
			@Override
			public void onSuccess(GetSplashScreenListRsp getSplashScreenListRsp) {
				Logger.d("get splash list success:"+getSplashScreenListRsp);
				// Saving runs on whatever thread NetworkManager uses for the callback, and it
				// completes before onConfigUpdated is called.
				SplashScreenManager.getInstance().saveSplashScreens(getSplashScreenListRsp);
				request.onConfigUpdated(SplashScreenRequest.this);
			}
			@Override
			public void onError(String error, int code) {
				Logger.d("get splash list failed" + error);
				request.markFailed();
			}
		});
	}
}
