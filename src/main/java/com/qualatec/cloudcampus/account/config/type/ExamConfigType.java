package com.qualatec.cloudcampus.account.config.type;

/**
 * The exam configs of the current user, held by ExamConfigManager.
 */
public class ExamConfigType {

    public static ExamConfigManager getInstance() {
        return ExamConfigManager.getInstance();
    }
}
