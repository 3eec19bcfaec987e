/*
 * Carries only an order's payTransID as its single JSON field.
 */
package com.lenovo.lsf.pay.net.request;

public class ChargeCashRequest extends BaseRequest {
    public void setPayTransID(String value) {
        put("payTransID", value);
    }
}
