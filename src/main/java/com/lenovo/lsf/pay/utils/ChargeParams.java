package com.lenovo.lsf.pay.utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The caller's charge_params JSON: its app and SMS ids, st, and for a fixed charge the amount in
 * fen (needCharge) with the order's text, account and order id. Valid when it parsed as JSON.
 */
public class ChargeParams {
    private JSONObject json;

    public ChargeParams(String params) {
        if (params == null) {
            return;
        }
        try {
            json = new JSONObject(params);
        } catch (JSONException e) {
            LogUtil.e("ChargeParams", "charge_params is not JSON");
        }
    }

    public boolean isValid() {
        return json != null;
    }

    private String get(String name) {
        return json == null ? null : json.optString(name, null);
    }

    public String getAppId() {
        return get("appId");
    }

    public String getAppKey() {
        return get("appKey");
    }

    public String getSmsAppId() {
        return get("smsAppId");
    }

    public String getSmsMerId() {
        return get("smsMerId");
    }

    public String getStData() {
        return get("st");
    }

    public int getNeedCharge() {
        return json == null ? 0 : json.optInt("needCharge");
    }

    public String getOrderDesc() {
        return get("orderDesc");
    }

    public String getAccountName() {
        return get("accountName");
    }

    public String getCpOrderID() {
        return get("cpOrderId");
    }

    public String getStEncrptKey() {
        return get("stEncrptKey");
    }
}
