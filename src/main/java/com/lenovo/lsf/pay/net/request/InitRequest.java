/*
 * Holds the appId and authName that StartTask.initLogin sends for init data.
 */
package com.lenovo.lsf.pay.net.request;

public class InitRequest extends BaseRequest {
    public void setAppId(String value) {
        put("appId", value);
    }

    public void setAuthName(String value) {
        put("authName", value);
    }
}
