// Stand-in for the update SDK's check listener: status 0 = update found, 1 = none.
package com.umeng.update;

public interface d_2 {
    void a(int status, f_2 response);
}
