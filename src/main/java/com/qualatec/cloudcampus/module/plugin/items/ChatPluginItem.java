/*
 * Abstract base for plugin items built from a chat conversation and its group, both passed
 * straight to PluginItem.
 */
package com.qualatec.cloudcampus.module.plugin.items;

import com.easemob.chat.EMConversation;
import com.easemob.chat.EMGroup;

/**
 * 会话条目(单聊、群聊), key为会话id
 */
public abstract class ChatPluginItem extends PluginItem {

    ChatPluginItem(EMConversation conversation, EMGroup group) {
        super(conversation, group);
    }
}
