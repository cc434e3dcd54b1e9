// Stand-in for the share SDK's QZone handler: nothing to register.
package com.umeng.socialize.sso;

import android.app.Activity;

public class b_2 {
    public b_2(Activity activity, String appId, String appKey) {
    }

    public void i() {
    }
}
