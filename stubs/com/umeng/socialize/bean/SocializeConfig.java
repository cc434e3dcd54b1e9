// Stand-in for the share SDK's platform configuration (returned by UMSocialService.c()); records nothing.
package com.umeng.socialize.bean;

public class SocializeConfig {
    public void a(i... platforms) {
    }

    public void c(i... platforms) {
    }

    public void p() {
    }
}
