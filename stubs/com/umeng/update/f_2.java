// Stand-in for the update SDK's update response.
package com.umeng.update;

public class f_2 {
    /** Version code (numeric string). */
    public String i;
    /** Download URL. */
    public String b;
    /** Update description. */
    public String c;
}
