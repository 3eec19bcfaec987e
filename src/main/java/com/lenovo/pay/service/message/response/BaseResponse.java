package com.lenovo.pay.service.message.response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A pay-server answer: a JSON object with "errorCode", 0 for success. The client itself uses -1
 * (no answer or a bad one) and -2 (no network).
 */
public class BaseResponse {
	private int errorCode = -1;

	public int getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	public void parseJson(String body) throws JSONException {
		JSONObject json = new JSONObject(body);
		parse(json);
		errorCode = json.getInt("errorCode");
	}

	protected void parse(JSONObject json) throws JSONException {
	}
}
