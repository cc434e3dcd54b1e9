/*
 * Shows crash entries exactly as LocalLogResultAction shows log entries.
 */
package com.qualatec.cloudcampus.module.debug;

/**
 * 显示crash日志
 */
public class CrashLogResultAction extends LocalLogResultAction {

    public CrashLogResultAction(RecentLogActivity activity) {
        super(activity);
    }
}
