package com.lenovo.pay.mobile.upgrade;

import android.view.View;

import com.lenovo.pay.mobile.listener.DialogClickListener;

/**
 * The plugin download failure dialog's button; the upgrader's caller has been told already.
 */
class PluginDownloadErrorClickListener extends DialogClickListener {
	final PluginUpgrader upgrader;

	PluginDownloadErrorClickListener(PluginUpgrader upgrader) {
		this.upgrader = upgrader;
	}

	@Override
	public void onDlgClick(View v) {
	}
}
