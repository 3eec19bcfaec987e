/*
 * Sends an app id, an auth name and a price. setAuthName stores its argument, though it is named
 * st, under "authName", and price is an int sent as 0 if unset.
 */
package com.lenovo.pay.service.message.request;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoRequest extends BaseRequest {
	private String authName;
	private String appId;
	private int price;

	public void setAuthName(String st) {
		this.authName = st;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public void setPrice(int price) {
		this.price = price;
	}

	@Override
	protected void fill(JSONObject json) throws JSONException {
		json.put("authName", authName);
		json.put("appId", appId);
		json.put("price", price);
	}
}
