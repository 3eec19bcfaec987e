/*
 * Sends the two set values under the lower-case keys "exorderno" and "transdata"; JSONObject.put
 * removes a key whose value is null, so an unset field is simply absent.
 */
package com.lenovo.pay.service.message.request;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateOrderRequest extends BaseRequest {
	private String exorderno;
	private String transdata;

	public void setExorderno(String exorderno) {
		this.exorderno = exorderno;
	}

	public void setTransdata(String transdata) {
		this.transdata = transdata;
	}

	@Override
	protected void fill(JSONObject json) throws JSONException {
		json.put("exorderno", exorderno);
		json.put("transdata", transdata);
	}
}
