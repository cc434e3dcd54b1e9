// Stand-in for the object-storage SDK's get request.
package com.a.a.a.a.d;

public class r {
    private final String bucket;
    private final String key;

    public r(String bucket, String key) {
        this.bucket = bucket;
        this.key = key;
    }

    public String a() {
        return bucket;
    }

    public String b() {
        return key;
    }
}
