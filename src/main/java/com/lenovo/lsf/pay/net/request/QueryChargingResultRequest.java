/*
 * Sends an order's payTransID and a payResult as two JSON string fields.
 */
package com.lenovo.lsf.pay.net.request;

public class QueryChargingResultRequest extends BaseRequest {
    public void setPayTransID(String value) {
        put("payTransID", value);
    }

    public void setPayResult(String value) {
        put("payResult", value);
    }
}
