// Stand-in for the chat SDK's entry point: keeps the context that new-message broadcasts go through.
package com.easemob.chat;

import android.content.Context;

public class EMChat {
    private static final EMChat instance = new EMChat();
    Context context;

    public static EMChat getInstance() {
        return instance;
    }

    public void init(Context context) {
        this.context = context;
    }

    public void setAppInited() {
    }
}
