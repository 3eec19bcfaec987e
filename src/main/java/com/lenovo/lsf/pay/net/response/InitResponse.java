/*
 * Fills the cashier data from one server JSON object in parse. The nested payer object goes into
 * the preset userInfo, each channel entry becomes a Channel in array order, and the text settings
 * are read with fixed fallbacks. Because userInfo and chargeChannelList are created with the
 * object and never reassigned, their getters return non-null values even before parse runs.
 */
package com.lenovo.lsf.pay.net.response;

import com.lenovo.lsf.pay.net.parameter.Channel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The cashier's data: the payer ("userInfo"), the charge channels, notices and the V币 display
 * settings.
 */
public class InitResponse extends BaseResponse {
    /**
     * Parsed in place rather than replaced, so it keeps the UserInfoResponse defaults, such as
     * balance -1, when the JSON has no userInfo object.
     */
    private UserInfoResponse userInfo = new UserInfoResponse();
    private List<Channel> chargeChannelList = new ArrayList<Channel>();
    private String cashierNotice;
    private String paymentTip;
    private String serviceInfo;
    private String rate;
    private String decimal;
    private String unit;
    private String directPayVersion;

    public UserInfoResponse getUserInfo() {
        return userInfo;
    }

    public List<Channel> getChargeChannelList() {
        return chargeChannelList;
    }

    public String getCashierNotice() {
        return cashierNotice;
    }

    public String getPaymentTip() {
        return paymentTip;
    }

    public String getServiceInfo() {
        return serviceInfo;
    }

    public String getRate() {
        return rate;
    }

    public String getDecimal() {
        return decimal;
    }

    public String getUnit() {
        return unit;
    }

    public String getDirectPayVersion() {
        return directPayVersion;
    }

    @Override
    protected void parse(JSONObject json) throws JSONException {
        JSONObject user = json.optJSONObject("userInfo");
        if (user != null) {
            userInfo.parse(user);
        }
        JSONArray channels = json.optJSONArray("channels");
        // A missing channels array leaves the list empty. An entry that is not a JSON object makes
        // getJSONObject throw JSONException out of parse.
        for (int i = 0; channels != null && i < channels.length(); i++) {
            chargeChannelList.add(new Channel().parseJson(channels.getJSONObject(i)));
        }
        cashierNotice = json.optString("cashierNotice");
        paymentTip = json.optString("paymentTip");
        serviceInfo = json.optString("serviceInfo");
        // These four keep a fallback when the key is absent; for example, no rate key gives "10"
        // and no unit key gives "V币". The three text fields above fall back to the empty string
        // instead.
        rate = json.optString("rate", "10");
        decimal = json.optString("decimal", "1");
        unit = json.optString("unit", "V币");
        directPayVersion = json.optString("directPayVersion", "1.0");
    }
}
