// Stand-in for the object-storage SDK's service exception.
package com.a.a.a.a;

public class e_2 extends Exception {
    private final String errorCode;

    public e_2(String errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    /** Error code. */
    public String b() {
        return errorCode;
    }

    /** Request id. */
    public String c() {
        return "";
    }

    /** Host id. */
    public String d() {
        return "";
    }

    /** Raw message. */
    public String e() {
        return getMessage();
    }
}
