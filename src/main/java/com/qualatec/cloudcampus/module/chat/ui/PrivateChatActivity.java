/*
 * One-to-one chat screen built on ChatActivity. The title is refreshed on every resume from the
 * address book's display name for conversationTitle. Paging and getLastMessage both skip messages
 * marked as received whose sender is the current user's own id. Every finish saves the input draft
 * and, unless the screen was opened with fromChatListActivity set to true, starts MainActivity.
 */
package com.qualatec.cloudcampus.module.chat.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.easemob.chat.EMMessage;
import com.qualatec.cloudcampus.account.AccountManager;
import com.qualatec.cloudcampus.account.config.type.AddressBookCache;
import com.qualatec.cloudcampus.module.chat.ChatManager;
import com.qualatec.cloudcampus.ui.MainActivity;

import java.util.ArrayList;
import java.util.List;

import logging.core.Logger;

public class PrivateChatActivity extends ChatActivity {
    public static final String LOG_TAG = PrivateChatActivity.class.getSimpleName();

    /**
     * Read from the intent in onInitData, defaulting to false.
     */
    private boolean fromChatList = false;

    @Override
    public void onInitTitle() {
        setBackBtn();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-read on each resume, so display-name changes show up when the user returns to this
        // screen.
        setTitleText(AddressBookCache.getInstance().getDisplayName(conversationTitle));
    }

    @Override
    public String getConversationTitle(String conversationId) {
        // Gives the local conversation's user name, or an empty string when there is none. The
        // conversation is looked up twice.
        return ChatManager.getInstance().getConversation(conversationId) != null ? ChatManager.getInstance().getConversation(conversationId).getUserName() : "";
    }

    @Override
    public void onInitData(Bundle savedInstanceState) {
        super.onInitData(savedInstanceState);
        fromChatList = getIntent().getBooleanExtra("fromChatListActivity", false);
    }

    @Override
    protected List<EMMessage> loadMessages(String msgId, int pageSize) {
        List<EMMessage> messages;
        messages = conversation.loadMoreMsgFromDB(msgId, pageSize);
        List<EMMessage> tempMessages = new ArrayList<EMMessage>();
        // A returned page can be shorter than pageSize. For example, 3 loaded messages with one
        // from the user's own id marked RECEIVE return 2.
        for (int i = 0; i < messages.size(); i++) {
            EMMessage message = messages.get(i);
            // skip messages received from the current user's own id
            if (message.getFrom().equals(String.valueOf(AccountManager.getInstance().getUserId()))
                    && message.direct == EMMessage.Direct.RECEIVE) {
                continue;
            }
            tempMessages.add(messages.get(i));
        }
        Logger.debug("loadMoreMgFromDB  messages is : " + messages);
        return tempMessages;
    }

    @Override
    public EMMessage getLastMessage() {
        EMMessage msg = conversation.getLastMessage();
        // Returns null for a last message from the user's own id marked RECEIVE; otherwise returns
        // the conversation's last message, read a second time.
        return msg.getFrom().equals(String.valueOf(AccountManager.getInstance().getUserId())) && msg.direct == EMMessage.Direct.RECEIVE ? null : conversation.getLastMessage();
    }

    @Override
    protected boolean isGroupChat() {
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean supersuper;
        // Back with the emoji panel open only hides the panel and reports the key as handled.
        if (keyCode == KeyEvent.KEYCODE_BACK && inputBar.isFaceVisible()) {
            inputBar.hideFaceIfShown();
            supersuper = true;
        } else {
            supersuper = super.onKeyDown(keyCode, event);
        }
        return supersuper;
    }

    @Override
    public void finish() {
        // Runs before the base finish, so the draft is saved on every path that closes this
        // screen.
        loadConversation();
        super.finish();
    }

    private void loadConversation() {
        inputBar.saveInputContent(conversationId);
        // Screens opened from the chat list just close; all others return to MainActivity.
        if(!fromChatList){
            Intent main = new Intent(this, MainActivity.class);
            startActivity(main);
        }
    }

}
