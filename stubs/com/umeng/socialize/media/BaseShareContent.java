// Stand-in for the share SDK's platform content: title, text, target URL, media.
package com.umeng.socialize.media;

public class BaseShareContent implements UMediaObject {
    public void a(String title) {
    }

    public void d(String text) {
    }

    public void b(String targetUrl) {
    }

    public void a(UMediaObject media) {
    }
}
