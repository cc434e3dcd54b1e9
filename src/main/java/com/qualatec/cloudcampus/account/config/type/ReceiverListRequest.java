/*
 * Fetches the receiver list from the server as one ConfigSync step of type UpdateReceiverList. The
 * response is turned into GroupBean rows and saved through GroupManager on the io scheduler. Then,
 * on the main thread, the owning ConfigUpdateRequest is told this step finished, or is marked
 * failed on error.
 */
package com.qualatec.cloudcampus.account.config.type;

import com.qualatec.cloudcampus.account.config.ConfigUpdateRequest;
import com.qualatec.cloudcampus.net.NetworkManager;
import com.qualatec.thrift.cloudcampus.GetReceiverListRsp;
import com.qualatec.thrift.cloudcampus.UpdateType;
import logging.core.Logger;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class ReceiverListRequest extends ConfigSync {
	public ReceiverListRequest(long timestamp){
		super(timestamp);
	}
	public ReceiverListRequest(boolean shouldUpdate) {
		super(shouldUpdate);
	}
	@Override
	protected UpdateType getType() {
		return UpdateType.UpdateReceiverList;
	}
	@Override
	public void sync(final ConfigUpdateRequest request) {
		requestReceiverList(request);
	}

	private void requestReceiverList(final ConfigUpdateRequest request){
		Logger.d("requestReceiverList");
		NetworkManager.getInstance().getReceiverList()
						.observeOn(Schedulers.io()).doOnNext(new Action1<GetReceiverListRsp>() {
					@Override
					public void call(GetReceiverListRsp rsp) {
						saveReceiverList(rsp);
					}

					public void saveReceiverList(GetReceiverListRsp rsp) {
						// Runs on the io scheduler, so the table delete and insert stay off the
						// main thread. It finishes before the success action is called.
						GroupManager.getInstance().saveGroups(GroupBean.fromReceiverListRsp(rsp));
					}
				}).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<GetReceiverListRsp>() {
					@Override
					public void call(GetReceiverListRsp receiverListRsp) {
						onReceiverListReceived(receiverListRsp);
					}

					public void onReceiverListReceived(GetReceiverListRsp receiverListRsp) {
						Logger.d("get receiver list success: " + receiverListRsp);
						// Reached only after saveGroups has returned, so a caller reacting to the
						// update reads the new groups.
						request.onConfigUpdated(ReceiverListRequest.this);
					}
				}, new Action1<Throwable>() {
					@Override
					public void call(Throwable throwable) {
						onReceiverListError(throwable);
					}

					public void onReceiverListError(Throwable throwable) {
						// Network errors and exceptions from saving both end here and mark the
						// whole request failed.
						Logger.e("get ReceiverList failed " + throwable.getMessage());
						request.markFailed();
					}
				});
	}

}
