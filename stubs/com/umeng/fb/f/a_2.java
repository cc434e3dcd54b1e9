// Stand-in for the feedback SDK's conversation: keeps the texts sent in memory and returns them as the replies,
// with the developers' answers (reply()) among them.
package com.umeng.fb.f;

import com.umeng.fb.c_2;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class a_2 {
    private final List<b_2> replies = new ArrayList<>();
    private final List<b_2> unsent = new ArrayList<>();
    private final List<b_2> unread = new ArrayList<>();

    public synchronized List<b_2> a() {
        return new ArrayList<>(replies);
    }

    public synchronized void a(String content) {
        b_2 reply = new b_2(content, UUID.randomUUID().toString(), "user_reply", System.currentTimeMillis(), "text_reply", -1F);
        replies.add(reply);
        unsent.add(reply);
    }

    /** A developer answers on the feedback service; the next sync hands it to a(). */
    public synchronized void reply(String content) {
        b_2 reply = new b_2(content, UUID.randomUUID().toString(), "dev_reply", System.currentTimeMillis(), "text_reply", -1F);
        replies.add(reply);
        unread.add(reply);
    }

    /** Sync: hands the developer replies and the user replies added since the last sync to the listener. */
    public void a(c_2 listener) {
        List<b_2> sent;
        List<b_2> received;
        synchronized (this) {
            sent = new ArrayList<>(unsent);
            received = new ArrayList<>(unread);
            unsent.clear();
            unread.clear();
        }
        if (listener != null) {
            listener.a(received);
            listener.b(sent);
        }
    }
}
