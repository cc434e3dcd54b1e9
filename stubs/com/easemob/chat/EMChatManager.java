// Stand-in for the chat SDK: keeps each user's conversations in memory and delivers a sent message to
// its receivers' conversations (a group's members), announcing it to the signed-in receiver by an
// ordered broadcast, so that chat screens work under Robolectric. Without a network a send fails.
package com.easemob.chat;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.easemob.EMCallBack;

import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class EMChatManager {
    private static final EMChatManager instance = new EMChatManager();
    private final Map<String, Hashtable<String, EMConversation>> stores = new HashMap<>();
    volatile String currentUser;

    public static EMChatManager getInstance() {
        return instance;
    }

    public void login(String userName, String password, EMCallBack callback) {
        currentUser = userName;
        callback.onSuccess();
    }

    public void logout(EMCallBack callback) {
        currentUser = null;
        if (callback != null) {
            callback.onSuccess();
        }
    }

    /** The signed-in user name, null when signed out. */
    public String getCurrentUser() {
        return currentUser;
    }

    public void loadAllConversations() {
    }

    /** The action of the ordered broadcast sent when the signed-in user receives a message. */
    public String getNewMessageBroadcastAction() {
        return EMChat.getInstance().context.getPackageName() + ".chat.NEW_MESSAGE";
    }

    private synchronized EMConversation conversation(String user, String id) {
        Hashtable<String, EMConversation> store = stores.get(user);
        if (store == null) {
            store = new Hashtable<>();
            stores.put(user, store);
        }
        EMConversation conversation = store.get(id);
        if (conversation == null) {
            conversation = new EMConversation(id);
            store.put(id, conversation);
        }
        return conversation;
    }

    /** The signed-in user's conversation with a peer or group id, created empty if new. */
    public EMConversation getConversation(String id) {
        return conversation(currentUser, id);
    }

    /** The conversations of the signed-in user that hold messages. */
    public synchronized Hashtable<String, EMConversation> getAllConversations() {
        Hashtable<String, EMConversation> result = new Hashtable<>();
        Hashtable<String, EMConversation> store = stores.get(currentUser);
        if (store != null) {
            for (EMConversation conversation : store.values()) {
                if (conversation.getAllMsgCount() > 0) {
                    result.put(conversation.getUserName(), conversation);
                }
            }
        }
        return result;
    }

    public synchronized boolean deleteConversation(String id, boolean isGroup, boolean deleteMessages) {
        Hashtable<String, EMConversation> store = stores.get(currentUser);
        return store != null && store.remove(id) != null;
    }

    public synchronized EMMessage getMessage(String msgId) {
        for (EMConversation conversation : getAllConversations().values()) {
            EMMessage message = conversation.getMessage(msgId);
            if (message != null) {
                return message;
            }
        }
        return null;
    }

    /**
     * Stores the message in its sender's conversation, marks it sent, hands a received copy to each
     * receiver (under the sender's id, or the group's id) and reports success.
     */
    public void sendMessage(EMMessage message, EMCallBack callback) {
        Context context = EMChat.getInstance().context;
        NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if (network == null || !network.isConnected()) {
            message.status = EMMessage.Status.FAIL;
            if (callback != null) {
                callback.onError(-1, "no network");
            }
            return;
        }
        String from = message.getFrom();
        String to = message.getTo();
        message.status = EMMessage.Status.SUCCESS;
        conversation(from, to).addMessage(message);
        boolean group = message.getChatType() == EMMessage.ChatType.GroupChat;
        EMGroup emGroup = group ? EMGroupManager.getInstance().getGroup(to) : null;
        List<String> receivers = group ? (emGroup != null ? emGroup.getMembers() : Collections.<String>emptyList())
                : Collections.singletonList(to);
        for (String user : receivers) {
            if (user.equals(from)) {
                continue;
            }
            EMMessage copy = message.receivedCopy();
            conversation(user, group ? to : from).addMessage(copy);
            if (user.equals(currentUser)) {
                Intent intent = new Intent(getNewMessageBroadcastAction()).setPackage(context.getPackageName());
                intent.putExtra("msgid", copy.getMsgId());
                intent.putExtra("from", from);
                context.sendOrderedBroadcast(intent, null);
            }
        }
        if (callback != null) {
            callback.onSuccess();
        }
    }
}
