// Stand-in for the object-storage SDK's log switch: logging is off.
package com.a.a.a.a.b;

public class d_2 {
    public static boolean c() {
        return false;
    }
}
