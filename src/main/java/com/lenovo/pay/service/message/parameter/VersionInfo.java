/*
 * Copies five fields out of a JSON object with opt getters, so a missing key gives 0, false or an
 * empty string instead of an exception; ProtocolResponse hands it the whole answer object.
 */
package com.lenovo.pay.service.message.parameter;

import org.json.JSONObject;

/**
 * Versions and download address of the pay plugin and payment service, from the login info.
 */
public class VersionInfo {
	private long baseVersionCode;
	private long baseNewVersionCode;
	private long updateVersionCode;
	private String downLoadUrl;
	/**
	 * Read with optBoolean, which also accepts the strings "true" and "false".
	 */
	private boolean forcedUpdate;

	public VersionInfo(JSONObject json) {
		baseVersionCode = json.optLong("baseVersionCode");
		baseNewVersionCode = json.optLong("baseNewVersionCode");
		updateVersionCode = json.optLong("updateVersionCode");
		downLoadUrl = json.optString("downLoadUrl");
		forcedUpdate = json.optBoolean("forcedUpdate");
	}

	public long getBaseVersionCode() {
		return baseVersionCode;
	}

	public long getBaseNewVersionCode() {
		return baseNewVersionCode;
	}

	public long getUpdateVersionCode() {
		return updateVersionCode;
	}

	public String getDownLoadUrl() {
		return downLoadUrl;
	}

	public boolean isForcedUpdate() {
		return forcedUpdate;
	}
}
