// Stand-in for the analytics SDK's page/session statistics and online config: records nothing; of the online
// parameters url_score_detail, share_target_url and url_about are set, to pages of the backend stand-in.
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
        switch (key) {
            case "url_score_detail":
                return NetConfig.getServerUrl() + "/web/score-report?examId=%d&userId=%d";
            case "share_target_url":
                return NetConfig.getServerUrl() + "/web/invite";
            case "url_about":
                return NetConfig.getServerUrl() + "/web/about";
            default:
                return "";
        }
    }
}
