/*
 * Keeps the stored HiddenChatBean rows that sum up all chats in one entry, through a lazily
 * created singleton that owns the DAO. updateChats rewrites the rows from the current chat items,
 * and updateFromMessage stamps them with the latest message's time, unread total and a
 * sender-plus-summary line. hideAll flags every row hidden. ChatManager.getRecentHiddenChats both
 * calls updateChats and is called by updateFromMessage, so each message update first refreshes the
 * rows from the chat list.
 */
package com.qualatec.cloudcampus.module.chat;

import com.easemob.chat.EMConversation;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMMessage;
import com.qualatec.common.util.StringUtils;
import com.qualatec.cloudcampus.MainApplication;
import com.qualatec.cloudcampus.R;
import com.qualatec.cloudcampus.account.config.type.AddressBookCache;
import com.qualatec.cloudcampus.data.BaseDao;
import com.qualatec.cloudcampus.data.bean.HiddenChatBean;
import com.qualatec.cloudcampus.module.plugin.items.PluginItem;

import java.util.ArrayList;
import java.util.List;

public class ChatHistoryManager {
    /**
     * volatile together with the double check in getInstance means a thread that sees a non-null
     * instance sees it fully constructed.
     */
    private static volatile ChatHistoryManager instance = null;


    private  BaseDao<HiddenChatBean, Long> hiddenChatDao;

    private ChatHistoryManager() {
        hiddenChatDao = new BaseDao<>(HiddenChatBean.class);
    }

    public static ChatHistoryManager getInstance() {
        if (instance == null) {
            synchronized (ChatHistoryManager.class) {
                if (instance == null) {
                    instance = new ChatHistoryManager();
                }
            }
        }
        return instance;
    }

    /**
     * 根据已有聊天项，更新聊天记录
     */
    public void updateChats(ArrayList<PluginItem> items) {
        ArrayList<HiddenChatBean> recentHiddenChats = getHiddenChats();
        
        // getHiddenChats never returns null, so an empty table can be seeded here with one blank
        // bean that then takes the chat items.
        if(StringUtils.isEmpty(recentHiddenChats))
        {
           recentHiddenChats.add(new HiddenChatBean());
        }
        
        for (HiddenChatBean hiddenChatBean : recentHiddenChats) {
            hiddenChatBean.updateMsgBean(items);
            if(StringUtils.isEmpty(hiddenChatBean.content)){
            	// A bean left with no content gets the notice string from resources as its text.
            	hiddenChatBean.content = MainApplication.getInstance().getString(R.string.temp_chat_notice_info);
            }
        }
        // Clearing first and then calling createOrUpdate on each bean leaves the table holding
        // exactly the beans in this list.
        hiddenChatDao.deleteAll();
        saveChats(recentHiddenChats);
    }

    public ArrayList<HiddenChatBean> getHiddenChats() {
        // An empty table yields a fresh empty list, so callers may add to the result.
        return StringUtils.isNotEmpty(hiddenChatDao.queryForAll()) ? (ArrayList<HiddenChatBean>) hiddenChatDao.queryForAll() : new ArrayList<HiddenChatBean>();
    }

    private void saveChats(ArrayList<HiddenChatBean> recentHiddenChats) {
        for (HiddenChatBean chatBean :recentHiddenChats)
            hiddenChatDao.createOrUpdate(chatBean);
    }

    public void updateChats(EMMessage message) {
        updateFromMessage(message);
    }

    public void updateFromMessage(EMMessage message) {
        if(StringUtils.isEmpty(message)){
            return;
        }

        // This call first rewrites the rows from ChatManager's current chat items, then reads them
        // back.
        List<HiddenChatBean> recentHiddenChats = ChatManager.getInstance().getRecentHiddenChats();

        String title = MainApplication.getInstance().getResources().getString(R.string.temp_chat_title);

        int countValue = 0;
        String content = "";
        long time = 0;

        if(StringUtils.isEmpty(recentHiddenChats))
        {
            recentHiddenChats.add(new HiddenChatBean());
        }

            for (HiddenChatBean hiddenChatBean : recentHiddenChats) {
                // Beans with no chat items are saved without changes.
                if (!StringUtils.isEmpty(hiddenChatBean) && StringUtils.isNotEmpty(hiddenChatBean.pluginBaseBeans)) {
                    // 累加数目
                    for (PluginItem item : hiddenChatBean.pluginBaseBeans) {
                        try {
                            // An empty count adds 0, and a count that is not a number is printed
                            // and skipped, e.g. "2", "", "x" sum to 2; the sum is not reset
                            // between beans.
                            int i = Integer.valueOf(StringUtils.isEmpty(item.countValue) ? "0" : item.countValue);
                            countValue += i;
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }

                    // The message time is divided by 1000, so 4500 becomes 4.
                    time = (message.getMsgTime() / 1000);
                    if (message.direct == EMMessage.Direct.RECEIVE) {// 收到的消息
                        if (message.getChatType() == EMMessage.ChatType.GroupChat && message.getTo() != null) {
                            EMGroup group = ChatManager.getInstance().getGroup(message.getTo());
                            if (group != null) {
                                content = group.getGroupName();
                            }
                        } else if (message.getChatType() == EMMessage.ChatType.Chat && message.getFrom() != null) {
                            EMConversation convers = ChatManager.getInstance().getConversation(message.getTo());
                            if (convers != null) {
                                content = AddressBookCache.getInstance().getDisplayName(message.getFrom());
                            }
                        }

                    } else if (message.direct == EMMessage.Direct.SEND) {
                        // Sent messages are labelled with a fixed string instead of a sender name.
                        content = "我";
                    }

                    // Example: a received message in a group named G with the text hi gives G:hi;
                    // an image gives the picture label after the colon.
                    content = content + ":" + MessageSummary.getMessageSummary(message);
                    // 更新到Bean中
                    hiddenChatBean.time = time;
                    hiddenChatBean.title = title;
                    hiddenChatBean.content = content;
                    hiddenChatBean.countValue = countValue;
                    hiddenChatBean.isHiddenRot = false;

                }

            }
            // 保存
            saveChats((ArrayList<HiddenChatBean>) recentHiddenChats);

    }

    public void hideAll() {
        ArrayList<HiddenChatBean> recentHiddenChats = getHiddenChats();
        for (HiddenChatBean chatBean : recentHiddenChats) {
            // Sets isHiddenRot on every stored bean and writes them back; updateFromMessage sets
            // it false again.
            chatBean.isHiddenRot = true;
        }
        saveChats(recentHiddenChats);
    }
}
