package com.lenovo.lsf.pay.net.response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A charge's state: orderStatus 0 not paid yet, 1 paid, 2 failed; the balance after it; flag
 * true when paid; code CODE_USERTRANSID_ERROR while the server has no result for the order yet.
 */
public class QueryChargingResultResponse extends BaseResponse {
    public static final int CODE_USERTRANSID_ERROR = 101;
    private int orderStatus;
    private int balance;
    private boolean flag;
    private int code;

    public int getOrderStatus() {
        return orderStatus;
    }

    public int getBalance() {
        return balance;
    }

    public boolean getFlag() {
        return flag;
    }

    public int getCode() {
        return code;
    }

    @Override
    protected void parse(JSONObject json) throws JSONException {
        orderStatus = json.optInt("orderStatus");
        balance = json.optInt("balance");
        flag = json.optBoolean("flag");
        code = json.optInt("code");
    }
}
