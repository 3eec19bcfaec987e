/*
 * Keeps birthday and isAdult as strings read with optString, so a missing key gives an empty
 * string, never null.
 */
package com.lenovo.pay.service.message.response;

import org.json.JSONObject;

public class RealAuthResponse extends BaseResponse {
	private String birthday;
	private String isAdult;

	@Override
	protected void parse(JSONObject json) {
		birthday = json.optString("birthday");
		isAdult = json.optString("isAdult");
	}

	public String getBirthday() {
		return birthday;
	}

	public String getIsAdult() {
		return isAdult;
	}
}
