/*
 * Puts the app id and session string under "appId" and "st"; put drops either one from the JSON if
 * it is null.
 */
package com.lenovo.pay.service.message.request;

import org.json.JSONException;
import org.json.JSONObject;

public class InitRequest extends BaseRequest {
	private String appId;
	private String st;

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public void setSt(String st) {
		this.st = st;
	}

	@Override
	protected void fill(JSONObject json) throws JSONException {
		json.put("appId", appId);
		json.put("st", st);
	}
}
