package com.lenovo.pay.mobile.upgrade;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lenovo.pay.mobile.ui.ProcessDialog;

/**
 * Ends the wait for the payment service's install once it is added or replaced, and checks it
 * again.
 */
class PackageReceiver extends BroadcastReceiver {
	final ApkInstallChecker checker;

	PackageReceiver(ApkInstallChecker checker) {
		this.checker = checker;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction()) || intent.getData() == null
				|| !"com.lenovo.lsf".equals(intent.getData().getSchemeSpecificPart())) {
			return;
		}
		checker.timeoutTimer.cancel();
		ProcessDialog.dismiss();
		checker.unregisterPackageReceiver();
		checker.evaluateInstallState();
	}
}
