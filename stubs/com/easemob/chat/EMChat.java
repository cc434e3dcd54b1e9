// Stand-in for the chat SDK's entry point; nothing to start in memory.
package com.easemob.chat;

public class EMChat {
    private static final EMChat instance = new EMChat();

    public static EMChat getInstance() {
        return instance;
    }

    public void setAppInited() {
    }
}
