/*
 * Sends authName and appId as JSON fields of one request.
 */
package com.lenovo.lsf.pay.net.request;

public class UserInfoRequest extends BaseRequest {
    public void setAuthName(String value) {
        put("authName", value);
    }

    public void setAppID(String value) {
        put("appId", value);
    }
}
