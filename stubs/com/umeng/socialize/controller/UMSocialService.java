// Stand-in for the share SDK's service: nothing leaves the device; a direct share is kept in sent and reports success.
package com.umeng.socialize.controller;

import android.app.Activity;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.i;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.BaseShareContent;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class UMSocialService {
    /** The contents shared to a platform, latest last. */
    public static final List<BaseShareContent> sent = new CopyOnWriteArrayList<>();
    private final SocializeConfig config = new SocializeConfig();
    private BaseShareContent content;

    public SocializeConfig c() {
        return config;
    }

    public void a(BaseShareContent content) {
        this.content = content;
    }

    /** Opens the share board: nothing to show here. */
    public void a(Activity activity, boolean forceLogin) {
    }

    public void a(Activity activity, i platform, SocializeListeners.SnsPostListener listener) {
        if (content != null) {
            sent.add(content);
        }
        if (listener == null) {
            return;
        }
        listener.a();
        if (platform instanceof SHARE_MEDIA) {
            listener.a((SHARE_MEDIA) platform, 200, null);
        } else {
            listener.a(platform, 200, null);
        }
    }
}
