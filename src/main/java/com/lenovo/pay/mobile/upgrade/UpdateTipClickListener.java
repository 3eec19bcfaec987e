/*
 * Set on both buttons of the update tip dialog; it tells them apart by view id.
 */
package com.lenovo.pay.mobile.upgrade;

import android.view.View;

import com.lenovo.pay.mobile.activity.ICallBack;
import com.lenovo.pay.mobile.listener.DialogClickListener;
import com.lenovo.pay.mobile.utils.ResourceProxy;

/**
 * The update tip's buttons: update downloads the payment service and installs it; cancel means
 * the app can't pay.
 */
class UpdateTipClickListener extends DialogClickListener {
	final ApkInstallChecker checker;

	UpdateTipClickListener(ApkInstallChecker checker) {
		this.checker = checker;
	}

	@Override
	public void onDlgClick(View v) {
		// Any view other than btn_confirm, looked up by name in the checker's context, counts as
		// cancel and reports 5001 to the checker.
		if (v.getId() != ResourceProxy.getId(checker.context, "btn_confirm")) {
			checker.sendResult(5001);
			return;
		}
		new ApkUpgrader(checker.context, checker.installType, checker.downloadUrl, checker.updateVersionCode)
				.startUpgrade(new ICallBack<Integer>() {
					@Override
					public void onCallBack(Integer state) {
						// Download state 0 leads to the install; any other state ends with the
						// same 5001 as cancel.
						if (state == 0) {
							checker.startInstall();
						} else {
							checker.sendResult(5001);
						}
					}
				}, false);
	}
}
