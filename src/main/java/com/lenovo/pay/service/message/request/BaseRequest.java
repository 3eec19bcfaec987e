package com.lenovo.pay.service.message.request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A pay-server request: its fields go out as one JSON object, which is also the text that is
 * signed.
 */
public abstract class BaseRequest {

	protected abstract void fill(JSONObject json) throws JSONException;

	public String toJson() {
		JSONObject json = new JSONObject();
		try {
			fill(json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}

	@Override
	public String toString() {
		return toJson();
	}
}
