package com.lenovo.pay.service;

import android.app.Activity;

import com.lenovo.pay.service.message.parameter.VersionInfo;
import com.lenovo.pay.service.message.request.LoginInfoRequest;

/**
 * The login info (plugin and payment-service versions) as the service checker asks for it; it is
 * the one PayServiceManager holds.
 */
public class LoginInfoManager {
	private static LoginInfoManager instance = new LoginInfoManager();

	public static LoginInfoManager getInstance() {
		return instance;
	}

	public static VersionInfo getLoginInfo() {
		return PayServiceManager.getPluginInfo();
	}

	public void requestLoginInfo(Activity activity, LoginInfoRequest request, PayServiceManager.OnResultProvider callback) {
		PayServiceManager.getInstance().login(activity, request, callback);
	}
}
