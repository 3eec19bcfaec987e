package com.lenovo.pay.mobile.upgrade;

import android.view.View;

import com.lenovo.pay.mobile.listener.DialogClickListener;

/**
 * The download failure dialog's button; the upgrader's caller has been told already.
 */
class DownloadErrorClickListener extends DialogClickListener {
	final ApkUpgrader upgrader;

	DownloadErrorClickListener(ApkUpgrader upgrader) {
		this.upgrader = upgrader;
	}

	@Override
	public void onDlgClick(View v) {
	}
}
