// Stand-in for the share SDK's WeChat handler: nothing to register.
package com.umeng.socialize.d.a;

import android.app.Activity;

public class a_2 {
    public a_2(Activity activity, String appId, String appSecret) {
    }

    public void a(boolean b) {
    }

    public void d(boolean circle) {
    }

    public void i() {
    }
}
