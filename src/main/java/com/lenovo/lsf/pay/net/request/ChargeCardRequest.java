/*
 * Each setter stores one field in the JSON body posted to the server, and setting a field again
 * replaces its earlier value.
 */
package com.lenovo.lsf.pay.net.request;

/**
 * Charges V币 with a prepaid phone or game card.
 */
public class ChargeCardRequest extends BaseRequest {
    public void setAuthName(String value) {
        put("authName", value);
    }

    public void setAppID(String value) {
        put("appId", value);
    }

    public void setChargeType(int value) {
        // chargeType and amount go in as JSON numbers, the card fields as strings.
        put("chargeType", value);
    }

    public void setAmount(int value) {
        put("amount", value);
    }

    public void setCardType(String value) {
        put("cardType", value);
    }

    public void setCardNo(String value) {
        put("cardNo", value);
    }

    public void setCardPassword(String value) {
        put("cardPassword", value);
    }
}
