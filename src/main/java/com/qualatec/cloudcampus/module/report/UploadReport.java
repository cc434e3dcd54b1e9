package com.qualatec.cloudcampus.module.report;

/**
 * One file upload, recorded like a request: type as the command id, timed from setType to setResult.
 */
public class UploadReport extends NetRequestInfo {

    public void setType(int type) {
        setCmdId(type);
    }

    /** 0 success, -1 failure; saves the record. */
    public void setResult(int result) {
        finish(result);
    }
}
