// Stand-in for the chat SDK's contact manager: no contact events happen in memory.
package com.easemob.chat;

public class EMContactManager {
    private static final EMContactManager instance = new EMContactManager();

    public static EMContactManager getInstance() {
        return instance;
    }

    public void setContactListener(EMContactListener listener) {
    }
}
