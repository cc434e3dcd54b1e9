// Stand-in for the object-storage SDK's client exception (local I/O failed).
package com.a.a.a.a;

public class b_2 extends Exception {
    public b_2(Throwable cause) {
        super(cause);
    }
}
