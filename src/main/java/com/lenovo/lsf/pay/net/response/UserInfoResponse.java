/*
 * Reads the payer's balance and id from a userInfo JSON object.
 */
package com.lenovo.lsf.pay.net.response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The payer's account: id and balance in fen.
 */
public class UserInfoResponse extends BaseResponse {
    /**
     * -1 marks a balance the server did not send; parse restores it when the key is absent.
     */
    private int balance = -1;
    private String userID;

    public int getBalance() {
        return balance;
    }

    public String getUserID() {
        return userID;
    }

    @Override
    protected void parse(JSONObject json) throws JSONException {
        balance = json.optInt("balance", -1);
        userID = json.optString("userID");
    }
}
