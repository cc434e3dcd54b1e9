// Stand-in for the feedback SDK's reply entry.
package com.umeng.fb.f;

public class b_2 {
    /** Content. */
    public String k;
    /** Type: "user_reply" or "dev_reply". */
    public String n;

    public b_2(String content, String id, String type, long time, String contentType, float duration) {
        this.k = content;
        this.n = type;
    }
}
