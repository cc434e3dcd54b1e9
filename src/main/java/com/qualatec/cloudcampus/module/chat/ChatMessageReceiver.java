/*
 * Receives new-message broadcasts and stops them from reaching lower-priority receivers. It looks
 * up the message by its msgid extra and, 500 ms later on the main thread, posts a ChatRefreshEvent
 * carrying it.
 */
package com.qualatec.cloudcampus.module.chat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.qualatec.cloudcampus.event.ChatRefreshEvent;

import logging.core.Logger;

import org.greenrobot.eventbus.EventBus;

public class ChatMessageReceiver extends BroadcastReceiver {
    public static final String TAG = ChatMessageReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        abortBroadcast();
        String msgid = intent.getStringExtra("msgid");
        EMMessage message = EMChatManager.getInstance().getMessage(msgid);
        Logger.debug("receiver "+message);
        // The event is posted from the main looper after a fixed delay, even when the lookup
        // returned null.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {

            @Override
            public void run() {
                EventBus.getDefault().post(new ChatRefreshEvent(message));
            }
        }, 500);
    }
}
