/*
 * Single row standing in for hidden conversations, built from a title, time, unread-count text and
 * preview. Tapping it opens the chat list rather than any one chat.
 */
package com.qualatec.cloudcampus.module.plugin.items;

import android.content.Context;

import com.qualatec.cloudcampus.R;
import com.qualatec.cloudcampus.ui.ActivityNavigator;

/**
 * 隐藏会话
 */
public class HiddenChatPlugin extends PluginItem {
    HiddenChatPlugin(String title, long time, String countValue, String content){
        super(title,time,countValue,content);
        iconResId = R.drawable.icon_temp_chat;
    }
    @Override
    public void open(Context context) {
      ActivityNavigator.openChatList(context);
    }

}
