// Stand-in for the update SDK's download listener: start, progress, end.
package com.umeng.update;

public interface b_2 {
    void a();

    void a(int progress);

    void a(int status, String file);
}
