package com.lenovo.pay.service.message.response;

import org.json.JSONObject;

/**
 * Where this app's payments go: "com.lenovo.lsf" or empty for the local cashier, else the pay
 * plugin's package.
 */
public class PluginResponse extends BaseResponse {
	private String packageName;
	private int category;
	private int forceRealAuth;

	@Override
	protected void parse(JSONObject json) {
		packageName = json.optString("packageName");
		category = json.optInt("category");
		forceRealAuth = json.optInt("forceRealAuth");
	}

	public String getPackageName() {
		return packageName;
	}

	public int getCategory() {
		return category;
	}

	public int getForceRealAuth() {
		return forceRealAuth;
	}
}
