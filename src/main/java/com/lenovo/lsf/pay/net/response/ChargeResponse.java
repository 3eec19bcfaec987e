package com.lenovo.lsf.pay.net.response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An order made for a charge: its payTransID and the data the pay channel is started with.
 */
public class ChargeResponse extends BaseResponse {
    private String payInfo;

    public String getPayInfo() {
        return payInfo;
    }

    @Override
    protected void parse(JSONObject json) throws JSONException {
        payInfo = json.optString("payInfo");
    }
}
