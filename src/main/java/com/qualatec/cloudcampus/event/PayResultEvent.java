/*
 * Event reporting a payment outcome: which pay channel was used and its result string.
 */
package com.qualatec.cloudcampus.event;

public class PayResultEvent {
    /** 0 WeChat pay, 1 Alipay. */
    public final int payType;
    public final String payResult;

    public PayResultEvent(int payType, String payResult) {
        this.payType = payType;
        this.payResult = payResult;
    }
}
