// Stand-in for the feedback SDK's sync listener: a = developer replies received, b = user replies sent.
package com.umeng.fb;

import com.umeng.fb.f.b_2;

import java.util.List;

public interface c_2 {
    void a(List<b_2> devReplies);

    void b(List<b_2> userReplies);
}
