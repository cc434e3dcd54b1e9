/*
 * Cancels the app's chat notice by its fixed notification id through the system
 * NotificationManager. The shared instance keeps no state, so clear works from any caller.
 */
package com.qualatec.cloudcampus.module.chat;

import android.app.NotificationManager;
import android.content.Context;

import com.qualatec.cloudcampus.MainApplication;

/**
 * The status-bar notice of new chat messages.
 */
public class ChatNotifier {
    private static final int NOTIFY_ID = 0x0c4a7;
    private static final ChatNotifier instance = new ChatNotifier();

    public static ChatNotifier getInstance() {
        return instance;
    }

    public void clear() {
        NotificationManager manager = (NotificationManager) MainApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(NOTIFY_ID);
    }
}
