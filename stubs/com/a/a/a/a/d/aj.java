// Stand-in for the object-storage SDK's put result.
package com.a.a.a.a.d;

public class aj {
    private final int status;

    public aj(int status) {
        this.status = status;
    }

    /** HTTP status. */
    public int m() {
        return status;
    }
}
