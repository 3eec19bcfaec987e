package com.lenovo.lsf.pay.net.request;

/**
 * Charges V币 through a pay channel; the server answers the channel's pay data. Signed with the
 * request's own app key when it has one.
 */
public class ChargeRequest extends BaseRequest {
    private String appKey;

    public void setAuthName(String value) {
        put("authName", value);
    }

    public void setAppID(String value) {
        put("appId", value);
    }

    public void setChargeType(int value) {
        put("chargeType", value);
    }

    public void setAmount(int value) {
        put("amount", value);
    }

    public void setCpOrderID(String value) {
        put("cpOrderId", value);
    }

    public void setReturnUrl(String value) {
        put("returnUrl", value);
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    @Override
    public String getAppKey() {
        return appKey;
    }
}
