/*
 * A click listener that dismisses the Dialog it was given together with its ConfirmDialog; nothing
 * else happens on the click.
 */
package com.lenovo.pay.mobile.ui;

import android.app.Dialog;
import android.view.View;

class DialogCancelListener implements View.OnClickListener {
	final ConfirmDialog confirmDialog;
	final Dialog dialog;

	DialogCancelListener(ConfirmDialog confirmDialog, Dialog dialog) {
		this.confirmDialog = confirmDialog;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
	}
}
