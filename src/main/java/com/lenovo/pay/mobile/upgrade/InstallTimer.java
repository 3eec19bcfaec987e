/*
 * Timeout for ApkInstallChecker.startInstall: on expiry it closes the wait dialog, stops listening
 * for package broadcasts, marks the checker timed out and reports code 5001.
 */
package com.lenovo.pay.mobile.upgrade;

import android.os.CountDownTimer;

import com.lenovo.lsf.pay.utils.LogUtil;
import com.lenovo.pay.mobile.ui.ProcessDialog;

class InstallTimer extends CountDownTimer {

	InstallTimer(ApkInstallChecker checker, long millisInFuture, long countDownInterval) {

		super(millisInFuture, countDownInterval);

		this.checker = checker;
	}


	ApkInstallChecker checker;

	@Override
	public void onFinish() {

		ProcessDialog.dismiss();

		checker.unregisterPackageReceiver();
		checker.timedOut = true;
		checker.sendResult(5001);
		LogUtil.e("CheckApkInstall", "timeout");
		return;
	}

	/**
	 * Interval equals the total time, so nothing is needed per tick.
	 */
	@Override
	public void onTick(long millisUntilFinished) {

	}
}
