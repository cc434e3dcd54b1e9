// Stand-in for the object-storage SDK's put request (a local file).
package com.a.a.a.a.d;

public class ai {
    private final String bucket;
    private final String key;
    private final String path;

    public ai(String bucket, String key, String path) {
        this.bucket = bucket;
        this.key = key;
        this.path = path;
    }

    public String a() {
        return bucket;
    }

    public String b() {
        return key;
    }

    public String c() {
        return path;
    }
}
