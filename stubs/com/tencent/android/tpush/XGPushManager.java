// Stand-in for the push SDK: no pushes arrive; a click recorded by onNotificationClicked is handed out once.
package com.tencent.android.tpush;

import android.app.Activity;

public class XGPushManager {
    private static XGPushClickedResult clicked;

    public static synchronized void onNotificationClicked(String customContent) {
        clicked = new XGPushClickedResult(customContent);
    }

    public static synchronized XGPushClickedResult onActivityStarted(Activity activity) {
        XGPushClickedResult result = clicked;
        clicked = null;
        return result;
    }

    public static void onActivityStoped(Activity activity) {
    }
}
