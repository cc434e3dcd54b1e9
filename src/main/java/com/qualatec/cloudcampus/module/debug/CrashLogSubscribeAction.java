/*
 * Starts a crash-log read exactly as LocalLogSubscribeAction does.
 */
package com.qualatec.cloudcampus.module.debug;

/**
 * 开始读取crash日志
 */
public class CrashLogSubscribeAction extends LocalLogSubscribeAction {

    public CrashLogSubscribeAction(RecentLogActivity activity) {
        super(activity);
    }
}
