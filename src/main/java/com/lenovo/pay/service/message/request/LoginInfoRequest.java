/*
 * Sends app id, device info and plugin version, all as strings under keys equal to the field
 * names; any of the three that was never set stays null, and put leaves it out of the JSON.
 */
package com.lenovo.pay.service.message.request;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginInfoRequest extends BaseRequest {
	private String appId;
	private String deviceInfo;
	private String pluginVersion;

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public void setDeviceInfo(String deviceInfo) {
		this.deviceInfo = deviceInfo;
	}

	public void setPluginVersion(String pluginVersion) {
		this.pluginVersion = pluginVersion;
	}

	@Override
	protected void fill(JSONObject json) throws JSONException {
		json.put("appId", appId);
		json.put("deviceInfo", deviceInfo);
		json.put("pluginVersion", pluginVersion);
	}
}
