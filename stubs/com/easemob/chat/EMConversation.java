// Stand-in for the chat SDK's conversation: messages in sending order plus an unread count.
package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;

public class EMConversation {
    private final String userName;
    private final List<EMMessage> messages = new ArrayList<>();
    private int unreadCount;

    EMConversation(String userName) {
        this.userName = userName;
    }

    /** Adds a message once; a received one counts as unread. */
    public synchronized void addMessage(EMMessage message) {
        if (getMessage(message.getMsgId()) != null) {
            return;
        }
        messages.add(message);
        if (message.direct == EMMessage.Direct.RECEIVE) {
            unreadCount++;
        }
    }

    public synchronized List<EMMessage> getAllMessages() {
        return new ArrayList<>(messages);
    }

    public synchronized int getAllMsgCount() {
        return messages.size();
    }

    public int getMsgCount() {
        return getAllMsgCount();
    }

    public synchronized int getUnreadMsgCount() {
        return unreadCount;
    }

    public synchronized void resetUnreadMsgCount() {
        unreadCount = 0;
    }

    public synchronized EMMessage getLastMessage() {
        return messages.isEmpty() ? null : messages.get(messages.size() - 1);
    }

    public synchronized EMMessage getMessage(String msgId) {
        for (EMMessage message : messages) {
            if (message.getMsgId().equals(msgId)) {
                return message;
            }
        }
        return null;
    }

    public String getUserName() {
        return userName;
    }

    public boolean isGroup() {
        EMMessage last = getLastMessage();
        return EMGroupManager.getInstance().getGroup(userName) != null
                || (last != null && last.getChatType() == EMMessage.ChatType.GroupChat);
    }

    /** Up to pageSize messages just before msgId, oldest first. */
    public synchronized List<EMMessage> loadMoreMsgFromDB(String msgId, int pageSize) {
        // The search runs over this in-memory list, not a stored database as in the chat SDK. An
        // unknown msgId pages back from the end of the list.
        int end = messages.indexOf(getMessage(msgId));
        if (end < 0) {
            end = messages.size();
        }
        return new ArrayList<>(messages.subList(Math.max(0, end - pageSize), end));
    }

    public List<EMMessage> loadMoreGroupMsgFromDB(String msgId, int pageSize) {
        return loadMoreMsgFromDB(msgId, pageSize);
    }
}
