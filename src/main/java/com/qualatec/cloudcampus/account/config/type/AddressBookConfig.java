/*
 * Syncs the address book as a ConfigSync of type UpdateAddressBook. sync fetches the address book
 * from NetworkManager and hands the response to AddressBookCache.saveAddressBook on an IO thread.
 * It then reports back on the main thread, through request.onConfigUpdated on success or
 * request.markFailed on error.
 */
package com.qualatec.cloudcampus.account.config.type;

import logging.core.Logger;

import com.qualatec.cloudcampus.account.config.ConfigUpdateRequest;
import com.qualatec.cloudcampus.net.NetworkManager;
import com.qualatec.thrift.cloudcampus.GetAddressBookRsp;
import com.qualatec.thrift.cloudcampus.UpdateType;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class AddressBookConfig extends ConfigSync {

    public AddressBookConfig(long timestamp) {
        super(timestamp);
    }

    public AddressBookConfig(boolean force) {
        super(force);
    }

    @Override
    protected UpdateType getType() {
        return UpdateType.UpdateAddressBook;
    }

    @Override
    public void sync(final ConfigUpdateRequest request) {
        requestAddressBook(request);
    }

    /**
     * 获取通讯录
     */
    private void requestAddressBook(final ConfigUpdateRequest request) {
        Logger.debug("requestAddressBook");
        // The first observeOn puts the database save in doOnNext on an IO thread, and the second
        // moves the result callbacks to the main thread. An exception thrown while saving becomes
        // an error and ends in markFailed, not in success.
        NetworkManager.getInstance().getAddressBook().observeOn(Schedulers.io()).doOnNext(new Action1<GetAddressBookRsp>() {
            @Override
            public void call(GetAddressBookRsp addressBookRsp) {
                saveResponse(addressBookRsp);
            }

            private void saveResponse(GetAddressBookRsp response) {
                AddressBookCache.getInstance().saveAddressBook(response);
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<GetAddressBookRsp>() {

            @Override
            public void call(GetAddressBookRsp getAddressBookRsp) {
                onSuccess(getAddressBookRsp);
            }

            private void onSuccess(GetAddressBookRsp response) {
                Logger.debug("get AddressBook success");
                // The config itself is passed so the request can tell which type finished.
                request.onConfigUpdated(AddressBookConfig.this);
            }
        }, new Action1<Throwable>() {

            @Override
            public void call(Throwable error) {
                onFailure(error);
            }

            private void onFailure(Throwable error) {
                Logger.debug("get AddressBook failed " + error.getMessage());
                // The error message is only logged, and the request is marked failed.
                request.markFailed();
            }
        });
    }
}
