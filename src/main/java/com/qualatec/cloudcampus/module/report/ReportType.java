package com.qualatec.cloudcampus.module.report;

/**
 * Amusement page clicks, reported under the same names as StatEvent.
 */
public enum ReportType {
    AMUSEMENT_LIST_COUNT_CLICKED,
    AMUSEMENT_DETAIL_PAGE_RANGEBTN_CLICKED,
    AMUSEMENT_DETAIL_PAGE_SHAREBTN_CLICKED;

    public void report() {
        StatEvent.valueOf(name()).report();
    }
}
