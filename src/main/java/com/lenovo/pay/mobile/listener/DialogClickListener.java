package com.lenovo.pay.mobile.listener;

import android.app.Dialog;
import android.view.View;

/**
 * A dialog button's listener: the dialog closes, then onDlgClick runs.
 */
public abstract class DialogClickListener implements View.OnClickListener {
	private Dialog dialog;

	public void setDialog(Dialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		if (dialog != null) {
			dialog.dismiss();
		}
		onDlgClick(v);
	}

	public abstract void onDlgClick(View v);
}
