/*
 * Carries a ResultCode value and a message to Rx subscribers. It extends Throwable, so catch
 * (Exception) does not catch it.
 */
package com.qualatec.cloudcampus.net.request;

public class RequestException extends Throwable{
    int errorCode;

    public RequestException(int errorCode, String detailMessage) {
        super(detailMessage);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }
}
