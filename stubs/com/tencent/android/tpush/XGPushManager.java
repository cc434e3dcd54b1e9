// Stand-in for the push SDK: no pushes arrive; a click recorded by onNotificationClicked is handed out once.
package com.tencent.android.tpush;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class XGPushManager {
    private static XGPushClickedResult clicked;

    /** Answers on the main thread, as the SDK does later, with a token made from the package name. */
    public static void registerPush(final Context context, final XGIOperateCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess("xg-" + context.getPackageName(), 0);
            }
        });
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
