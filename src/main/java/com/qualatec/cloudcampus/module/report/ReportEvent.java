package com.qualatec.cloudcampus.module.report;

/**
 * Analytics events reported under the same names as StatEvent.
 */
public enum ReportEvent {
    PREVIEW_SCORE_DETAIL;

    public void report() {
        StatEvent.valueOf(name()).report();
    }
}
