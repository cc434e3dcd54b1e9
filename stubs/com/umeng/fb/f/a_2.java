// Stand-in for the feedback SDK's conversation: keeps the texts sent in memory and returns them as the replies.
package com.umeng.fb.f;

import com.umeng.fb.c_2;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class a_2 {
    private final List<b_2> replies = new ArrayList<>();
    private final List<b_2> unsent = new ArrayList<>();

    public synchronized List<b_2> a() {
        return new ArrayList<>(replies);
    }

    public synchronized void a(String content) {
        b_2 reply = new b_2(content, UUID.randomUUID().toString(), "user_reply", System.currentTimeMillis(), "text_reply", -1F);
        replies.add(reply);
        unsent.add(reply);
    }

    /** Sync: hands the replies added since the last sync to b(). */
    public void a(c_2 listener) {
        List<b_2> sent;
        synchronized (this) {
            sent = new ArrayList<>(unsent);
            unsent.clear();
        }
        if (listener != null) {
            listener.b(sent);
        }
    }
}
