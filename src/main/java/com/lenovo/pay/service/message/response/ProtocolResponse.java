/*
 * Builds the version info from the answer's top-level object, so those keys sit beside errorCode.
 */
package com.lenovo.pay.service.message.response;

import com.lenovo.pay.service.message.parameter.VersionInfo;

import org.json.JSONObject;

public class ProtocolResponse extends BaseResponse {
	private VersionInfo pluginInfo;

	@Override
	protected void parse(JSONObject json) {
		pluginInfo = new VersionInfo(json);
	}

	public VersionInfo getPluginInfo() {
		return pluginInfo;
	}
}
