/*
 * Takes all five values in its constructor and has no setters, so a request is built complete in
 * one step; a null argument is left out of the JSON, since put removes null values.
 */
package com.lenovo.pay.service.message.request;

import org.json.JSONException;
import org.json.JSONObject;

public class RealAuthRequest extends BaseRequest {
	private String st;
	private String name;
	private String address;
	private String idNumber;
	private String birthday;

	public RealAuthRequest(String st, String name, String address, String idNumber, String birthday) {
		this.st = st;
		this.name = name;
		this.address = address;
		this.idNumber = idNumber;
		this.birthday = birthday;
	}

	@Override
	protected void fill(JSONObject json) throws JSONException {
		json.put("st", st);
		json.put("name", name);
		json.put("address", address);
		json.put("idNumber", idNumber);
		json.put("birthday", birthday);
	}
}
