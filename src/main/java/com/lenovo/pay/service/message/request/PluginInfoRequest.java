/*
 * Reports the app id, device name and plugin versions. The two version codes are ints and are
 * always sent, as 0 if never set, while put drops a null app id, device name or version name from
 * the JSON.
 */
package com.lenovo.pay.service.message.request;

import org.json.JSONException;
import org.json.JSONObject;

public class PluginInfoRequest extends BaseRequest {
	private String appId;
	private String deviceName;
	/**
	 * chargerVersionCode and pluginVersionCode are separate numbers, each sent under its own key.
	 */
	private int chargerVersionCode;
	private int pluginVersionCode;
	private String pluginVersionName;

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	public void setChargerVersionCode(int chargerVersionCode) {
		this.chargerVersionCode = chargerVersionCode;
	}

	public void setPluginVersionCode(int pluginVersionCode) {
		this.pluginVersionCode = pluginVersionCode;
	}

	public void setPluginVersionName(String pluginVersionName) {
		this.pluginVersionName = pluginVersionName;
	}

	@Override
	protected void fill(JSONObject json) throws JSONException {
		json.put("appId", appId);
		json.put("deviceName", deviceName);
		json.put("chargerVersionCode", chargerVersionCode);
		json.put("pluginVersionCode", pluginVersionCode);
		json.put("pluginVersionName", pluginVersionName);
	}
}
