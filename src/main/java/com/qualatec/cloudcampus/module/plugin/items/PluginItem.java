/*
 * Base type for home-screen rows: each item holds display data (key, icon, title, preview, time
 * and count), and a subclass decides what open does. Three constructors fill these fields from a
 * server plugin bean, a chat conversation or a hidden-chat record. The static factories choose the
 * subclass: create maps the key suffix to a plugin type and falls back to a URL item or an
 * incompatible item. createConversation splits group chats from single chats, and mergePlugins
 * folds a second plugin's count and latest preview into one notice item.
 */
package com.qualatec.cloudcampus.module.plugin.items;

import android.content.Context;

import com.easemob.chat.EMConversation;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMMessage;
import com.google.common.collect.Lists;
import com.qualatec.common.util.StringUtils;
import com.qualatec.cloudcampus.account.config.type.AddressBookCache;
import com.qualatec.cloudcampus.data.bean.HiddenChatBean;
import com.qualatec.cloudcampus.module.chat.MessageSummary;
import com.qualatec.cloudcampus.module.plugin.MainPluginBean;
import com.qualatec.cloudcampus.module.plugin.PluginKeys;
import com.qualatec.cloudcampus.module.push.CountUtils;
import com.qualatec.cloudcampus.util.UrlRouter;
import com.qualatec.thrift.plugin.Count;
import com.qualatec.thrift.plugin.Plugin;
import com.qualatec.thrift.plugin.PluginCountType;

import logging.core.Logger;

import java.io.Serializable;
import java.util.List;

/**
 * 首页plugin及会话条目, 打开方式由子类实现
 */
public abstract class PluginItem implements Serializable {
    /**
     * plugin的key, 会话时为群组id或用户名
     */
    public String key;

    /**
     * 图标资源id
     */
    public int iconResId;

    /**
     * Remote icon taken from the plugin bean or, for single chats, from the contact's avatar when
     * the address book cache has one.
     */
    public String iconUrl;

    public String title;

    public String content;

    /**
     * Time of the latest content; for conversations it is the last message's millisecond time
     * divided by 1000.
     */
    public long time;

    /**
     * Badge text; for conversations it is an empty string when nothing is unread. countType holds
     * the PluginCountType as its int value.
     */
    public String countValue;
    public int countType;
    /**
     * Kept so subclasses can read the jump URL, title and count when opened; it stays null for
     * conversation and hidden-chat items.
     */
    public Plugin plugin;

     /**
      * The bean and its plugin must be non-null, since their fields are read directly. With a
      * count set, content, time, type and value come from the count; otherwise content is the
      * plugin's own and the count fields keep their defaults.
      */
     PluginItem(MainPluginBean mainPluginBean) {
         key = String.valueOf(mainPluginBean.key);
        iconUrl = mainPluginBean.plugin.iconUrl;
        title = mainPluginBean.plugin.title;
        if (mainPluginBean.plugin.isSetCount()) {
            this.content = mainPluginBean.plugin.getCount().content;
            this.time = mainPluginBean.plugin.getCount().time;
            // This assumes the count carries a type, because getValue is called on it without a
            // check.
            this.countType=mainPluginBean.plugin.getCount().getType().getValue();
            this.countValue=mainPluginBean.plugin.getCount().getValue();
        } else this.content = mainPluginBean.plugin.getContent();
        this.plugin = mainPluginBean.plugin;
    }

     /**
      * For a group, group must be non-null because its id and name are read. For a single chat,
      * group is ignored and the title and avatar come from the address book cache.
      */
     PluginItem(EMConversation conversation, EMGroup group) {
        if (conversation.isGroup()) {
            this.key = group.getGroupId();
            this.title = group.getGroupName();
        } else {
            this.key = conversation.getUserName();
            this.title = AddressBookCache.getInstance().getDisplayName(conversation.getUserName());
            String avatarUrl = AddressBookCache.getInstance().getAvatarUrl(conversation.getUserName());
            if (avatarUrl != null) {
                this.iconUrl = avatarUrl;
            }
        }

        // An empty conversation leaves content, time and count unset, because there is no last
        // message to read.
        if (conversation.getMsgCount() != 0) {
            EMMessage lastMessage = conversation.getLastMessage();
            this.content = MessageSummary.getMessageSummary(lastMessage);
            this.time = lastMessage.getMsgTime() / 1000;
            this.countType = PluginCountType.CountType_Num.getValue();
            int unreadMsgCount = conversation.getUnreadMsgCount();
            // Example: 3 unread gives "3", while 0 unread gives "" and so no number.
            this.countValue = String.valueOf(unreadMsgCount > 0 ? unreadMsgCount : "");
        }
    }
    /**
     * Hidden-chat rows take their values as given and always use a numeric count type.
     */
    PluginItem(String title, long time, String countValue, String content) {
        this.title = title;
        this.time = time;
        this.countValue = countValue;
        this.content = content;
        this.countType = PluginCountType.CountType_Num.getValue();
    }

    /**
     * 打开plugin, 由继承者实现,
     */
    public abstract void open(Context context);

    /**
     * @param mainPluginBean 为 null 时返回 null
     */
    public static PluginItem create(MainPluginBean mainPluginBean) {
        if (mainPluginBean == null) return null;
        PluginItem pluginItem;
        // The module prefix is removed first, so the switch compares only the suffix; that suffix
        // must be non-null, since a switch on a null String throws.
        String suffix = PluginKeys.stripModulePrefix(mainPluginBean.key);
        switch (suffix) {
            case "homework":
                pluginItem = new HomeworkPlugin(mainPluginBean);
                break;
            case "homeworkCount":
                pluginItem=new HomeworkCountPlugin(mainPluginBean);
                break;
            case "behavior":
                pluginItem=new BehaviorPlugin(mainPluginBean);
                break;
            case "behaviorCount":
                pluginItem=new BehaviorCountPlugin(mainPluginBean);
                break;
            case "score":
                pluginItem = new ScorePlugin(mainPluginBean);
                break;
            // Three notice keys share one item type.
            case "notice":
            case "classNotice":
            case "schoolNotice":
                pluginItem = new NoticePlugin(mainPluginBean);
                break;
            case "addressbook":
                pluginItem = new AddressBookPlugin(mainPluginBean);
                break;
            case "zyjc":
                pluginItem = new HomeworkCheckPlugin(mainPluginBean);
                break;
            case "xqfx":
                pluginItem = new LearnAnalysisPlugin(mainPluginBean);
                break;
            default:
                // An unknown suffix becomes a CustomUrlPlugin only when the jump URL is non-empty
                // and is http or https. Every other case, including an empty URL, yields an
                // IncompatiblePlugin, so a non-null bean always produces an item.
                if (StringUtils.isNotEmpty(mainPluginBean.plugin.getJumpUrl()) &&
                        (UrlRouter.isHttpUrl(mainPluginBean.plugin.getJumpUrl()) || UrlRouter.isHttpsUrl(mainPluginBean.plugin.getJumpUrl()))) {
                    pluginItem = new CustomUrlPlugin(mainPluginBean);
                } else {
                    Logger.debug("incompatible plugin: " + mainPluginBean);
                    pluginItem = new IncompatiblePlugin(mainPluginBean);
                }
                break;
        }
        return pluginItem;
    }

    /**
     * Always returns a list, empty when fromPlugins gives null. Order follows the input, and a null
     * bean adds a null entry.
     */
    public static List<PluginItem> createList(List<Plugin> pluginList) {
        List<PluginItem> itemsList = Lists.newArrayList();
        List<MainPluginBean> mainPluginBeanList = MainPluginBean.fromPlugins(pluginList);
        if (mainPluginBeanList != null) {
            for (MainPluginBean mainPluginBean : mainPluginBeanList) {
                // Each bean goes through create, so an unknown key still adds an item, while a
                // null bean adds null.
                PluginItem item = create(mainPluginBean);
                itemsList.add(item);
            }
        }
        return itemsList;
    }

    public static PluginItem createConversation(EMConversation conversation, EMGroup group) {
        // group is read only for group conversations and may be null for single ones.
        if (conversation.isGroup()) {
            return new GroupChatPlugin(conversation, group);
        } else {
            return new SingleChatPlugin(conversation);
        }
    }

    public static PluginItem createHidden(HiddenChatBean hiddenChatBean) {
        // The bean's fields are read without a null check, so hiddenChatBean must be non-null;
        // countValue is turned into text with String.valueOf.
        return new HiddenChatPlugin(hiddenChatBean.title, hiddenChatBean.time, String.valueOf(hiddenChatBean.countValue), hiddenChatBean.content);
    }

    /**
     * 将其它plugin合并到通知
     */
    public static PluginItem mergePlugins(MainPluginBean notice, MainPluginBean mainPluginBean) {
        // With nothing to merge, the notice bean is wrapped as it is.
        if (mainPluginBean == null) return new NoticePlugin(notice);

        // Missing counts are filled in on the caller's own beans, so both input plugins gain an
        // empty Count as a side effect; this keeps the count reads below from hitting null.
        if (!notice.plugin.isSetCount()) notice.plugin.setCount(new Count());
        if (!mainPluginBean.plugin.isSetCount()) mainPluginBean.plugin.setCount(new Count());

        MainPluginBean mergedBean = new MainPluginBean();
        mergedBean.plugin = new Plugin();
        // The merged item keeps the notice's key and title, so it still stands for the notice.
        mergedBean.key = notice.key;
        mergedBean.plugin.title = notice.plugin.title;
        // The icon URL becomes an empty string when the notice has none.
        mergedBean.plugin.iconUrl = notice.plugin.isSetIconUrl() ? notice.plugin.iconUrl : "";
        mergedBean.plugin.count = new Count();
        // The latest time wins, and a tie goes to the notice's content. Example: notice time 100
        // and other time 120 give time 120 and the other plugin's content.
        mergedBean.plugin.count.time = Math.max(notice.plugin.count.time, mainPluginBean.plugin.count.time);
        mergedBean.plugin.count.content = notice.plugin.count.time >= mainPluginBean.plugin.count.time ?
                notice.plugin.count.content : mainPluginBean.plugin.count.content;
        try {
            // A count that is not shown adds 0. Example: notice "2" and other "5", both shown,
            // give "7". If a shown value cannot be parsed by Long.valueOf, the catch puts the
            // notice's own count object in place, so the item shows the notice's count, time and
            // content.
            long l1 = CountUtils.shouldShow(notice.plugin.count) ? Long.valueOf(notice.plugin.count.value) : 0;
            long l2 = CountUtils.shouldShow(mainPluginBean.plugin.count) ? Long.valueOf(mainPluginBean.plugin.count.value) : 0;
            mergedBean.plugin.count.type = PluginCountType.CountType_Num;
            mergedBean.plugin.count.value = String.valueOf(l2 + l1);
        } catch (Exception e) {
            e.printStackTrace();
            mergedBean.plugin.count = notice.plugin.count;
        }
        return new NoticePlugin(mergedBean);
    }
}
