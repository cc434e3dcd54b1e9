// Stand-in for the object-storage SDK's get result.
package com.a.a.a.a.d;

import java.io.InputStream;

public class s {
    private final InputStream content;

    public s(InputStream content) {
        this.content = content;
    }

    public InputStream b() {
        return content;
    }
}
