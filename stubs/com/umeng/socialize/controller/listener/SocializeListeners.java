// Stand-in for the share SDK's listeners.
package com.umeng.socialize.controller.listener;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.i;
import com.umeng.socialize.bean.o;

public class SocializeListeners {
    /** a() = started; a(platform, 200, entity) = done. */
    public interface SnsPostListener {
        void a();

        default void a(i platform, int code, o entity) {
        }

        default void a(SHARE_MEDIA platform, int code, o entity) {
            a((i) platform, code, entity);
        }
    }
}
