/*
 * Chat-list entry for a one-to-one conversation with a fixed single-chat icon; tapping it opens
 * the private chat for the conversation key.
 */
package com.qualatec.cloudcampus.module.plugin.items;

import android.content.Context;

import com.easemob.chat.EMConversation;
import com.qualatec.cloudcampus.R;
import com.qualatec.cloudcampus.module.chat.ui.ChatListActivity;
import com.qualatec.cloudcampus.ui.ActivityNavigator;

public class SingleChatPlugin extends ChatPluginItem {

	public SingleChatPlugin(EMConversation conversation) {
		super(conversation,null);
		this.iconResId = R.drawable.ic_chat_single;
	}
	@Override
	public void open(Context context) {
	    // The flag passed to openPrivateChat is true only when the context is a ChatListActivity.
	    boolean hideHiddenChat = context instanceof ChatListActivity;
	    ActivityNavigator.openPrivateChat(context, key,hideHiddenChat);
	}
}
