/*
 * Lazily created singleton around the Easemob chat SDK. Login runs fetchAndLogin,
 * loginCurrentUser, then loginEasemob. On success it loads groups and conversations, asks the
 * server for groups, stores false under CHAT_CONFLICT, posts unread and refresh events and
 * registers listeners; on two error codes it retries through retryLogin. getAllChatItems turns
 * groups and one-to-one conversations into PluginItems sorted groups first and newest first, and
 * getRecentHiddenChats feeds them to ChatHistoryManager. The send methods add outgoing messages to
 * their conversation, refresh the hidden chat rows and forward SDK callbacks to an optional
 * MessageSendCallback.
 */
package com.qualatec.cloudcampus.module.chat;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Pair;

import com.easemob.EMCallBack;
import com.easemob.EMValueCallBack;
import com.easemob.chat.CmdMessageBody;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMContactListener;
import com.easemob.chat.EMContactManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.GroupChangeListener;
import com.easemob.chat.ImageMessageBody;
import com.easemob.chat.TextMessageBody;
import com.easemob.exceptions.EaseMobException;
import com.google.common.collect.Lists;
import com.qualatec.common.util.StringUtils;
import com.qualatec.base.helper.CacheHelper;
import com.qualatec.common.util.ToastUtil;
import com.qualatec.cloudcampus.MainApplication;
import com.qualatec.cloudcampus.account.AccountManager;
import com.qualatec.cloudcampus.event.ChatRefreshEvent;
import com.qualatec.cloudcampus.event.UnreadCountEvent;
import com.qualatec.cloudcampus.data.bean.HiddenChatBean;
import com.qualatec.cloudcampus.module.chat.sdk.ChatSdkHelper;
import com.qualatec.cloudcampus.module.plugin.items.GroupChatPlugin;
import com.qualatec.cloudcampus.module.plugin.items.PluginItem;
import com.qualatec.cloudcampus.module.report.NetRequestInfo;
import com.qualatec.cloudcampus.net.NetworkManager;

import logging.core.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.List;

import org.apache.thrift.TBase;
import org.greenrobot.eventbus.EventBus;

public class ChatManager {
    private static final String TAG = ChatManager.class.getSimpleName();

    private static volatile ChatManager instance = null;
    /**
     * Remaining login retries; retryLogin counts this down and resets it to 5 once it is used up.
     */
    private int retryCount = 5;
    private BroadcastReceiver receiver;

    public static ChatManager getInstance() {
        if (instance == null) {
            synchronized (ChatManager.class) {
                if (instance == null) {
                    instance = new ChatManager();
                }
            }
        }
        return instance;
    }

    private ChatManager() {
    }

    /**
     * Initialises the SDK helper with the application context; the syncHelper field initializer
     * has already run before any instance method can be called.
     */
    public void init() {
        syncHelper.init(MainApplication.getInstance());
    }

    public void fetchAndLogin() {
        // Login waits for the plugin list request: only its success starts loginCurrentUser, and
        // an error leaves the login not started.
        NetworkManager.getInstance().sendPluginListRequest(new NetworkManager.ResponseCallback<TBase>() {
            @Override
            public void onSuccess(TBase data) {
                loginCurrentUser();
            }

            @Override
            public void onError(String msg, int id) {

            }
        }, null);
    }

    /**
     * Marks the message named by the msgid extra as acknowledged in the conversation of the from
     * extra; abortBroadcast stops an ordered broadcast from reaching lower-priority receivers.
     */
    private BroadcastReceiver ackReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            abortBroadcast();
            String msgid = intent.getStringExtra("msgid");
            String from = intent.getStringExtra("from");
            EMConversation conversation = EMChatManager.getInstance().getConversation(from);
            if (conversation != null) {
                EMMessage msg = conversation.getMessage(msgid);
                if (msg != null) {
                    msg.isAcked = true;
                }
            }
        }
    };
    /**
     * Only logs the action of a command message; the broadcast is aborted as the ack broadcast is.
     */
    private BroadcastReceiver cmdReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            abortBroadcast();
            EMMessage cmdmsg = (EMMessage) intent.getParcelableExtra("message");
            Logger.debug(String.format("cmdMessageReceiver action:%s,message:%s",
                    ((CmdMessageBody) cmdmsg.getBody()).action,
                    cmdmsg.toString()));
        }
    };
    private ChatSdkHelper syncHelper = new ChatSdkHelper();

    public void loadChatData() {
        Logger.debug("load chat data");

        // Loads all groups and conversations in the SDK; called right after a successful login,
        // before anything lists them.
        EMGroupManager.getInstance().loadAllGroups();
        EMChatManager.getInstance().loadAllConversations();
    }

    public void loginCurrentUser() {
        try {
            // The account's numeric user id, as a string, is the chat username.
            loginEasemob(String.valueOf(AccountManager.getInstance().getUserId()), "EASEMOB_PASSWORD_PLACEHOLDER");
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void loginEasemob(String username, String password) {

        // Reports the login outcome through NetRequestInfo: 0 on success, -999 if a post-login
        // step throws, or the SDK error code on failure.
        final NetRequestInfo netRequestInfo = new NetRequestInfo();
        netRequestInfo.setCmdId(10001);
        EMChatManager.getInstance().login(username, password, new EMCallBack() {

            @Override
            public void onSuccess() {
                Logger.info("login success");

                try {
                    loadChatData();
                    EMGroupManager.getInstance().asyncGetGroupsFromServer(new EMValueCallBack() {

                        @Override
                        public void onSuccess(Object value) {
                            // The group list itself is not used; success only posts a refresh
                            // event.
                            handleGroups((List<EMGroup>) value);
                        }

                        public void handleGroups(List<EMGroup> groups) {
                            Logger.debug("asyncGetGroupsFromServer success");
                            EventBus.getDefault().post(new ChatRefreshEvent());
                        }

                        @Override
                        public void onError(int error, String errorMsg) {
                            Logger.debug("asyncGetGroupsFromServer error");
                        }
                    });

                    // All steps after login share one try block: if any throws, the session is
                    // logged out through clearSync and later steps such as registerListeners do
                    // not run.
                    CacheHelper.put(MainApplication.getInstance(), "CHAT_CONFLICT", false);
                    EventBus.getDefault().post(new UnreadCountEvent());
                    registerListeners();
                    netRequestInfo.finish(0);
                } catch (Exception e) {
                    clearSync();
                    netRequestInfo.finish(-999);
                }
            }

            @Override
            public void onProgress(int progress, String status) {
            }

            @Override
            public void onError(int code, String message) {
                netRequestInfo.finish(code);
                Logger.error("环信登录失败，" + code + "," + message);
                ToastUtil.show("环信登录失败，" + code + "," + message);
                // 仅对这两种错误码重试登录
                if (code == -1004 || code == -1003) {
                    retryLogin();
                }
            }
        });
    }

    public void login() {
        loginCurrentUser();
    }

    private void retryLogin() {
        // Post-decrement: starting from 5 this allows five retries, logging retry4 down to retry0;
        // the sixth call fails the check, leaves the count at -1 and resets it to 5 for the next
        // round.
        if (retryCount-- > 0) {
            Logger.error("retry" + retryCount);
            loginCurrentUser();
        } else {
            retryCount = 5;
        }
    }

    public void markConversationRead(String groupId) {
        // Clears the unread count of the conversation with this id and posts a refresh event.
        EMConversation conversation = EMChatManager.getInstance().getConversation(groupId);
        conversation.resetUnreadMsgCount();
        EventBus.getDefault().post(new ChatRefreshEvent());
    }

    /**
     * 获取聊天记录
     */
    public List<HiddenChatBean> getRecentHiddenChats() {
        // Rewrites ChatHistoryManager's stored rows from the current chat list before reading them
        // back; the cast holds because getAllChatItems returns the ArrayList built by
        // sortChatItems.
        List<PluginItem> allChatItems = getAllChatItems();
        ChatHistoryManager.getInstance().updateChats((ArrayList<PluginItem>) allChatItems);

        ArrayList<HiddenChatBean> hiddenChats = ChatHistoryManager.getInstance().getHiddenChats();
        return hiddenChats;
    }


    public List<PluginItem> getChatItems() {
        return getAllChatItems();
    }

    public List<PluginItem> getAllChatItems() {
        List<PluginItem> pluginItems = Lists.newArrayList();
        try {
            // Groups come first from the group list, each only if it has a conversation;
            // one-to-one conversations are then added from the full conversation table, skipping
            // group ones so none is listed twice.
            List<EMGroup> groups = EMGroupManager.getInstance().getAllGroups();

            if (StringUtils.isNotEmpty(groups)) {
                for (EMGroup group : groups) {
                    EMConversation conversation = EMChatManager.getInstance().getConversation(group.getGroupId());
                    if (conversation != null) {
                        pluginItems.add(PluginItem.createConversation(conversation, group));
                    }
                }
            }

            Hashtable<String, EMConversation> allConversations = EMChatManager.getInstance().getAllConversations();

            if (!allConversations.isEmpty()) {
                // Hashtable's values view uses the table itself as its lock, so holding that lock
                // while iterating keeps other threads' updates through the table's methods out of
                // the loop.
                synchronized (allConversations) {
                    for (EMConversation conversation : allConversations.values()) {
                        if (!conversation.isGroup()) {
                            pluginItems.add(PluginItem.createConversation(conversation, null));
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any SDK failure is printed, and the items gathered so far are still sorted and
            // returned.
            e.printStackTrace();
        }

        //按时间排序
        pluginItems = sortChatItems(pluginItems);

        return pluginItems;
    }

    /**
     * Pairs each item with its time, sorts the pairs and unwraps them into a new list; if sorting
     * throws, the error is printed and the pairs are used in their current order.
     */
    private synchronized List<PluginItem> sortChatItems(List<PluginItem> pluginItems) {
        List<Pair<Long, PluginItem>> sortItems = new ArrayList<>();
        for (PluginItem item : pluginItems) {
            sortItems.add(new Pair<>(item.time, item));
        }

        try {
            sortByTime(sortItems);
        } catch (Exception e) {
            e.printStackTrace();
        }
        List<PluginItem> newItems = new ArrayList<>();
        for (Pair<Long, PluginItem> longPluginItemPair : sortItems) {
            newItems.add(longPluginItemPair.second);
        }
        return newItems;
    }

    private void sortByTime(List<Pair<Long, PluginItem>> sortItems) {
        Collections.sort(sortItems, new Comparator<Pair<Long, PluginItem>>() {
            @Override
            public int compare(Pair<Long, PluginItem> lhs, Pair<Long, PluginItem> rhs) {
                return comparePairs(lhs, rhs);
            }

            public int comparePairs(Pair<Long, PluginItem> lhs, Pair<Long, PluginItem> rhs) {
                // Group chat items sort before all others; within the same kind a larger time
                // sorts first, e.g. times 100, 300, 200 become 300, 200, 100.
                if (lhs.second instanceof GroupChatPlugin
                        && !(rhs.second instanceof GroupChatPlugin)) {
                    return -1;
                } else if (!(lhs.second instanceof GroupChatPlugin)
                        && rhs.second instanceof GroupChatPlugin) {
                    return 1;
                } else {
                    // equals compares the boxed Long values, since == on two Long objects would
                    // compare references.
                    if (lhs.first.equals(rhs.first)) {
                        return 0;
                    } else if (rhs.first > lhs.first) {
                        return 1;
                    } else {
                        return -1;
                    }
                }
            }
        });
    }

    /**
     * Lists only conversations with at least one message, keyed by the time of their last message
     * and ordered by the same group-first, newest-first rule as the chat items.
     */
    private List<EMConversation> getSortedConversations() {
        Hashtable<String, EMConversation> allConversations = EMChatManager.getInstance().getAllConversations();
        List<Pair<Long, EMConversation>> sortItems = new ArrayList<>();
        // Locked for the same reason as in getAllChatItems.
        synchronized (allConversations) {
            for (EMConversation emConversation : allConversations.values()) {
                if (emConversation.getAllMessages().size() != 0) {
                    sortItems.add(new Pair<>(emConversation.getLastMessage().getMsgTime(), emConversation));
                }
            }
        }

        try {
            sortConversations(sortItems);
        } catch (Exception e) {
            e.printStackTrace();
        }
        List<EMConversation> newConversations = new ArrayList<>();
        for (Pair<Long, EMConversation> longPluginItemPair : sortItems) {
            newConversations.add(longPluginItemPair.second);
        }
        return newConversations;
    }

    private void sortConversations(List<Pair<Long, EMConversation>> sortItems) {
        Collections.sort(sortItems, new Comparator<Pair<Long, EMConversation>>() {
            @Override
            public int compare(Pair<Long, EMConversation> lhs, Pair<Long, EMConversation> rhs) {
                return compareConversations(lhs, rhs);
            }

            public int compareConversations(Pair<Long, EMConversation> lhs, Pair<Long, EMConversation> rhs) {
                if (lhs.second.isGroup()
                        && !(rhs.second.isGroup())) {
                    return -1;
                } else if (!(lhs.second.isGroup())
                        && rhs.second.isGroup()) {
                    return 1;
                } else {
                    if (lhs.first.equals(rhs.first)) {
                        return 0;
                    } else if (rhs.first > lhs.first) {
                        return 1;
                    } else {
                        return -1;
                    }
                }
            }
        });
    }

    public EMConversation getConversation(String conversationId) {
        return EMChatManager.getInstance().getConversation(conversationId);
    }

    public EMGroup getGroup(String groupId) {
        return EMGroupManager.getInstance().getGroup(groupId);
    }

    /**
     * Asks the server for the group, unlike getGroup; an EaseMobException is printed and null is
     * returned.
     */
    public EMGroup fetchGroup(String groudId) {
        EMGroup group = null;
        try {
            group = EMGroupManager.getInstance().getGroupFromServer(groudId);
        } catch (EaseMobException e) {
            e.printStackTrace();
        }
        return group;
    }

    /**
     * The message is added to the conversation and summed up into the hidden chat rows before it
     * is sent, so it shows at once whatever the outcome; the callback may be null.
     */
    public void sendTextMessage(String content, String toUsername, boolean isGroup, final MessageSendCallback callback) {
        EMConversation conversation = EMChatManager.getInstance().getConversation(toUsername);
        EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT); // 创建一条文本消息
        message.setChatType(isGroup ? EMMessage.ChatType.GroupChat : EMMessage.ChatType.Chat);
        TextMessageBody txtBody = new TextMessageBody(content);
        message.addBody(txtBody); // 设置消息body
        message.setReceipt(toUsername); // 设置消息接收方
        conversation.addMessage(message);
        ChatHistoryManager.getInstance().updateFromMessage(message);
        EMChatManager.getInstance().sendMessage(message, new EMCallBack() { // 把消息发送给服务器
            @Override
            public void onSuccess() {
                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onError(int i, String s) {
                if (callback != null) {
                    callback.onError(i, s);
                }
            }

            @Override
            public void onProgress(int i, String s) {
                if (callback != null) {
                    callback.onProgress(i, s);
                }
            }
        });
    }

    /**
     * Sends an already built message without adding it to a conversation or updating the hidden
     * chat rows; resendMessage goes through here, so resending adds nothing to the conversation.
     */
    public void sendMessage(EMMessage message, final MessageSendCallback callback) {
        EMChatManager.getInstance().sendMessage(message, new EMCallBack() { // 把消息发送给服务器
            @Override
            public void onSuccess() {
                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onError(int i, String s) {
                if (callback != null) {
                    callback.onError(i, s);
                }
            }

            @Override
            public void onProgress(int i, String s) {
                if (callback != null) {
                    callback.onProgress(i, s);
                }
            }
        });
    }

    public void resendMessage(EMMessage message, MessageSendCallback callback) {
        sendMessage(message, callback);
    }

    /**
     * Same flow as sendTextMessage, with an image body built from the file at path.
     */
    public void sendImageMessage(String path, String toUsername, boolean isGroup, final MessageSendCallback callback) {
        EMConversation conversation = EMChatManager.getInstance().getConversation(toUsername);
        EMMessage message = EMMessage.createSendMessage(EMMessage.Type.IMAGE); // 创建一条图片消息
        message.setChatType(isGroup ? EMMessage.ChatType.GroupChat : EMMessage.ChatType.Chat);
        ImageMessageBody imgMsgBody = new ImageMessageBody(new File(path));
        message.addBody(imgMsgBody); // 设置消息body
        message.setReceipt(toUsername); // 设置消息接收方
        conversation.addMessage(message);
        ChatHistoryManager.getInstance().updateFromMessage(message);
        EMChatManager.getInstance().sendMessage(message, new EMCallBack() { // 把消息发送给服务器
            @Override
            public void onSuccess() {
                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onError(int i, String s) {
                if (callback != null) {
                    callback.onError(i, s);
                }
            }

            @Override
            public void onProgress(int i, String s) {
                if (callback != null) {
                    callback.onProgress(i, s);
                }
            }
        });
    }

    /**
     * Every callback is empty, so group changes are received but cause no action.
     */
    private class GroupListener implements GroupChangeListener {

        @Override
        public void onInvitationReceived(String arg0, String arg1, String arg2, String arg3) {

        }

        @Override
        public void onInvitationAccpted(String arg0, String arg1, String arg2) {

        }

        @Override
        public void onInvitationDeclined(String arg0, String arg1, String arg2) {

        }

        @Override
        public void onUserRemoved(String arg0, String arg1) {
        }

        @Override
        public void onGroupDestroy(String arg0, String arg1) {
        }

        @Override
        public void onApplicationReceived(String arg0, String arg1, String arg2, String arg3) {

        }

        @Override
        public void onApplicationAccept(String arg0, String arg1, String arg2) {

        }

        @Override
        public void onApplicationDeclined(String arg0, String arg1, String arg2, String arg3) {

        }
    }

    /**
     * All contact callbacks are empty as well.
     */
    private class ContactListener implements EMContactListener {

        @Override
        public void onContactAdded(List<String> arg0) {

        }

        @Override
        public void onContactDeleted(final List<String> arg0) {

        }

        @Override
        public void onContactInvited(String arg0, String arg1) {

        }

        @Override
        public void onContactAgreed(String arg0) {

        }

        @Override
        public void onContactRefused(String arg0) {

        }

    }

    public void clearSync() {
        // Logs the chat session out through the helper, with no completion callback.
        syncHelper.logout((EMCallBack) null);
    }

    /**
     * One shared listener instance, so the removal in registerListeners finds the one added
     * before.
     */
    private final GroupListener groupListener = new GroupListener();

    /**
     * The group listener is removed before it is added, so repeated successful logins leave it
     * registered once; a new contact listener is set on each call.
     */
    private void registerListeners() {
        EMContactManager.getInstance().setContactListener(new ChatManager.ContactListener());
        EMGroupManager.getInstance().removeGroupChangeListener(groupListener);
        EMGroupManager.getInstance().addGroupChangeListener(groupListener);
        EMChat.getInstance().setAppInited();
    }

    public void attachActivity(Activity activity) {

    }
}
