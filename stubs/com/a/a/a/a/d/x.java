// Stand-in for the object-storage SDK's list request.
package com.a.a.a.a.d;

public class x {
    private final String bucket;
    private String prefix = "";

    public x(String bucket) {
        this.bucket = bucket;
    }

    public String a() {
        return bucket;
    }

    public void b(String prefix) {
        this.prefix = prefix;
    }

    public String c() {
        return prefix;
    }
}
