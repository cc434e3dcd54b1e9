// Stand-in for the share SDK's QQ handler: nothing to register.
package com.umeng.socialize.sso;

import android.app.Activity;

public class c_2 {
    public c_2(Activity activity, String appId, String appKey) {
    }

    public void i() {
    }
}
