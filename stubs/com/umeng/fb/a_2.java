// Stand-in for the feedback SDK's agent: one in-memory conversation per process.
package com.umeng.fb;

import android.content.Context;

public class a_2 {
    private static final com.umeng.fb.f.a_2 conversation = new com.umeng.fb.f.a_2();

    public a_2(Context context) {
    }

    public com.umeng.fb.f.a_2 b() {
        return conversation;
    }
}
