// Stand-in for the object-storage SDK's object summary.
package com.a.a.a.a.d;

public class ab {
    private final String key;

    public ab(String key) {
        this.key = key;
    }

    public String b() {
        return key;
    }
}
