package com.qualatec.cloudcampus.manger;

import com.qualatec.cloudcampus.player.DataCache;

/**
 * Unsent chat input per conversation id, kept in memory in DataCache (the chat list reads it as a
 * draft through DraftCache).
 */
public class InputCacheManager {
    private static final InputCacheManager instance = new InputCacheManager();

    public static InputCacheManager getInstance() {
        return instance;
    }

    public void saveContent(String conversationId, String content) {
        DataCache.getInstance().putContent(conversationId, content);
    }

    public String getContent(String conversationId) {
        return (String) DataCache.getInstance().getContent(conversationId);
    }

    public void clearContent(String conversationId) {
        DataCache.getInstance().remove(conversationId);
    }
}
