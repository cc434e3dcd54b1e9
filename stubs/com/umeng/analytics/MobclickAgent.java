// Stand-in for the analytics SDK: events are dropped.
package com.umeng.analytics;

import android.content.Context;

import java.util.Map;

public class MobclickAgent {
    /**
     * Unlike the real analytics SDK's MobclickAgent, which records each event for sending to its
     * analytics service, this body does nothing.
     */
    public static void onEvent(Context context, String eventId) {
    }

    public static void onEvent(Context context, String eventId, Map<String, String> params) {
    }

    public static void onEventValue(Context context, String eventId, Map<String, String> params, int value) {
    }
}
