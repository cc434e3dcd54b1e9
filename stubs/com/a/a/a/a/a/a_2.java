// Stand-in for the object-storage SDK's completion callback.
package com.a.a.a.a.a;

import com.a.a.a.a.b_2;
import com.a.a.a.a.e_2;

public interface a_2<Req, Res> {
    void a(Req request, Res result);

    void a(Req request, b_2 clientException, e_2 serviceException);
}
