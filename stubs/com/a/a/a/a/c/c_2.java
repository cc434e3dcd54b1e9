// Stand-in for the object-storage SDK's async task handle.
package com.a.a.a.a.c;

public class c_2 {
    private volatile boolean canceled;

    /** Cancel: the callback is then not called. */
    public void a() {
        canceled = true;
    }

    public boolean isCanceled() {
        return canceled;
    }
}
