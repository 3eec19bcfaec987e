/*
 * parseJson reads the shared fields from the body text and then calls the parse hook, so each
 * subclass reads its own fields into the same object. A body that is not JSON or lacks a numeric
 * errorCode throws JSONException before the hook runs.
 */
package com.lenovo.lsf.pay.net.response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A pay-server answer: "errorCode" (0 is success), "errorMsg" and, for orders, "payTransID".
 * Subclasses read their own fields in parse.
 */
public class BaseResponse {
    private int errorCode;
    private String errorMsg;
    private String payTransID;

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public String getPayTransID() {
        return payTransID;
    }

    public void parseJson(String body) throws JSONException {
        JSONObject json = new JSONObject(body);
        // getInt is strict, unlike the optString reads below, which give "" for a missing key.
        errorCode = json.getInt("errorCode");
        errorMsg = json.optString("errorMsg");
        payTransID = json.optString("payTransID");
        parse(json);
    }

    /**
     * Does nothing by default; subclasses override it and run after the shared fields are set.
     */
    protected void parse(JSONObject json) throws JSONException {
    }
}
