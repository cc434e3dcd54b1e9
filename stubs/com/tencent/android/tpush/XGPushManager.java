// Stand-in for the push SDK: no pushes arrive; a click recorded by onNotificationClicked is handed out once.
package com.tencent.android.tpush;

import android.app.Activity;
import android.content.Context;

public class XGPushManager {
    private static XGPushClickedResult clicked;

    /** Registers at once and hands back a token made from the package name. */
    public static void registerPush(Context context, XGIOperateCallback callback) {
        callback.onSuccess("xg-" + context.getPackageName(), 0);
    }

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
