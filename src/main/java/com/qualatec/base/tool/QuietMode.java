package com.qualatec.base.tool;

/**
 * When enabled, errors are logged instead of shown to the user. Off unless set.
 */
public class QuietMode {
    private static boolean enabled;

    public static boolean isEnabled() {
        return enabled;
    }

    public static void setEnabled(boolean value) {
        enabled = value;
    }
}
