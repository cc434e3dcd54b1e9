// Stand-in for the share SDK's service factory.
package com.umeng.socialize.controller;

public class a_2 {
    public static UMSocialService a(String descriptor) {
        return new UMSocialService();
    }
}
