// Stand-in for the analytics SDK's page/session statistics and online config: records nothing; of the online
// parameters only url_score_detail is set, to a page of the backend stand-in.
package com.umeng.a;

import android.content.Context;

import com.qualatec.cloudcampus.net.NetConfig;

public class c_2 {
    public static void a(Context context) {
    }

    public static void b(Context context) {
    }

    public static void a(String page) {
    }

    public static void b(String page) {
    }

    public static String e(Context context, String key) {
        return "url_score_detail".equals(key) ? NetConfig.getServerUrl() + "/web/score-report?examId=%d&userId=%d" : "";
    }
}
