package com.lenovo.pay.mobile.upgrade;

import android.app.Activity;

import com.lenovo.pay.service.PayServiceManager;
import com.lenovo.pay.service.message.response.ProtocolResponse;

/**
 * The login info for the service check: kept and checked with; without it the installed service
 * is checked as it is.
 */
class LoginInfoCallback extends PayServiceManager.OnResultProvider {
	final ApkInstallChecker checker;

	LoginInfoCallback(ApkInstallChecker checker, Activity activity, int tipResId) {
		super(activity, tipResId);
		this.checker = checker;
	}

	@Override
	public void onResultProvider(int requestCode, ProtocolResponse response) {
		if (response.getErrorCode() == 0) {
			PayServiceManager.setPluginInfo(response.getPluginInfo());
			checker.checkApk(checker.resultCallback);
		} else {
			checker.evaluateInstallState();
		}
	}
}
