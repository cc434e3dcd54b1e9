// Stand-in for the share SDK's platform content: title, text, target URL, media.
package com.umeng.socialize.media;

public class BaseShareContent implements UMediaObject {
    public String title;
    public String text;
    public String targetUrl;

    public void a(String title) {
        this.title = title;
    }

    public void d(String text) {
        this.text = text;
    }

    public void b(String targetUrl) {
        this.targetUrl = targetUrl;
    }

    public void a(UMediaObject media) {
    }
}
