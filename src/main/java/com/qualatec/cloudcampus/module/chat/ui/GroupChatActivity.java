/*
 * Group chat screen built on ChatActivity. The title is the locally known group's name, or empty
 * when the group is unknown, and history pages come from the conversation's group-message database
 * loader. The right button reports a stat event and opens the group info screen for this
 * conversation id. The back key first closes the emoji panel; for every other key, the input draft
 * is saved under the conversation id before the base handler runs.
 */
package com.qualatec.cloudcampus.module.chat.ui;

import android.view.KeyEvent;
import android.view.View;

import com.easemob.chat.EMGroup;
import com.easemob.chat.EMMessage;
import com.qualatec.cloudcampus.R;
import com.qualatec.cloudcampus.module.chat.ChatManager;
import com.qualatec.cloudcampus.module.report.StatEvent;
import com.qualatec.cloudcampus.ui.ActivityNavigator;

import java.util.List;

import logging.core.Logger;

public class GroupChatActivity extends ChatActivity {

    private static final String LOG_TAG = GroupChatActivity.class.getSimpleName();

    @Override
    public void onInitTitle() {
        setBackBtn();
        setTitleText(getConversationTitle(getIntent().getStringExtra("conversationId")));
        setRightBtn(R.drawable.group_chat_detail);
    }

    @Override
    public String getConversationTitle(String conversationId) throws NullPointerException {
        EMGroup group = ChatManager.getInstance().getGroup(conversationId);
        // Returns an empty title when ChatManager has no group for the id.
        return group != null ? group.getGroupName() : "";
    }

    @Override
    protected List<EMMessage> loadMessages(String msgId, int pageSize) {
        List<EMMessage> messages;
        // Loads up to pageSize group messages from the local database, starting from msgId.
        messages = conversation.loadMoreGroupMsgFromDB(msgId, pageSize);
        Logger.debug("loadMoreMgFromDB  messages is : " + messages);
        return messages;
    }

    @Override
    protected boolean isGroupChat() {
        return true;
    }

    @Override
    public void onRightClick(View v) {
        StatEvent.GROUP_PAGE_START_GROUP_INFO.report();
        ActivityNavigator.openGroupChatInfo(this, conversationId);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isSuper;
        if (keyCode == KeyEvent.KEYCODE_BACK && inputBar != null && inputBar.isFaceVisible()) {
            // A back press that only closes the emoji panel is reported as handled and goes no
            // further.
            inputBar.hideFaceIfShown();
            isSuper = true;
        } else {
            // Any other key press, including back with no panel open, saves the draft first.
            inputBar.saveInputContent(conversationId);
            isSuper = super.onKeyDown(keyCode, event);
        }
        return isSuper;
    }
}
