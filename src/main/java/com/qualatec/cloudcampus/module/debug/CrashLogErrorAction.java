/*
 * Handles crash-log read failures exactly as LocalLogErrorAction does.
 */
package com.qualatec.cloudcampus.module.debug;

/**
 * 读取crash日志失败
 */
public class CrashLogErrorAction extends LocalLogErrorAction {

    public CrashLogErrorAction(RecentLogActivity activity) {
        super(activity);
    }
}
