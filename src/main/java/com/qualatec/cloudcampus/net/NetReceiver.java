/*
 * Tracks the device network type. On each broadcast it reads the current type, and only when that
 * differs from DeviceInfo.networkType does it store the new value and post a NetworkChangeEvent
 * with the type name on the default EventBus.
 */
package com.qualatec.cloudcampus.net;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.qualatec.common.AppContext;
import com.qualatec.common.util.NetworkUtil;
import com.qualatec.cloudcampus.DeviceInfo;
import com.qualatec.cloudcampus.MainApplication;
import com.qualatec.cloudcampus.event.NetworkChangeEvent;

import logging.core.Logger;

import org.greenrobot.eventbus.EventBus;

public class NetReceiver extends BroadcastReceiver {
    private static final String TAG = NetReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {

        Byte curNetworkType = NetworkUtil.getNetworkInfo(MainApplication.getContext()).networkType;

        // Broadcasts that report the same type as before update nothing and post no event.
        if (curNetworkType.byteValue() != DeviceInfo.networkType) {
            DeviceInfo.networkType = curNetworkType;
            Logger.info("net changed to " + (int) DeviceInfo.networkType);
            EventBus.getDefault().post(new NetworkChangeEvent(NetworkUtil.getNetworkTypeName(AppContext.getContext())));
        }
    }
}
