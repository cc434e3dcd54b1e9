// Stand-in for the object-storage SDK's list result.
package com.a.a.a.a.d;

import java.util.List;

public class y {
    private final List<ab> objects;

    public y(List<ab> objects) {
        this.objects = objects;
    }

    public List<ab> a() {
        return objects;
    }
}
