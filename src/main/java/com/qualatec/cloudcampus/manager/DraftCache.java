package com.qualatec.cloudcampus.manager;

import com.qualatec.cloudcampus.player.DataCache;

/**
 * Drafts by conversation id, as InputCacheManager keeps them in DataCache.
 */
public class DraftCache {
    private static final DraftCache instance = new DraftCache();

    public static DraftCache getInstance() {
        return instance;
    }

    public Object get(String conversationId) {
        return DataCache.getInstance().getContent(conversationId);
    }
}
