package com.qualatec.cloudcampus.module.chat.sdk;

import android.content.Context;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;

/**
 * Starts the chat SDK and signs it out. New messages reach ChatMessageReceiver, which the manifest
 * registers for the SDK's new-message broadcast.
 */
public class ChatSdkHelper {

    public void init(Context context) {
        EMChat.getInstance().init(context);
    }

    public void logout(EMCallBack callback) {
        EMChatManager.getInstance().logout(callback);
    }
}
