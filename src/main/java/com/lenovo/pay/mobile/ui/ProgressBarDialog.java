/*
 * Shows one static, non-cancellable dialog with a message and a progress bar, which is reset to 0
 * on each show and moved by setProgress2. show replaces any earlier dialog and dismiss closes it.
 * All three methods are synchronized on the class, so an update cannot interleave with a
 * replacement.
 */
package com.lenovo.pay.mobile.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lenovo.pay.mobile.utils.ResourceProxy;

public class ProgressBarDialog {
	private static Dialog dialog = null;

	public synchronized static void show(Context context, int msgId) {
		if (context == null) {
			return;
		}

		if (dialog != null) {
			try {
				// Calls the Dialog's own dismiss directly, unlike dismiss below, which skips a
				// dialog that is not showing.
				dialog.dismiss();
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			finally {
				dialog = null;
			}

		}
		dialog = new Dialog(context, ResourceProxy.getStyle(context, "com_lenovo_pay_theme_dialog"));
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setContentView(ResourceProxy.getLayout(context, "com_lenovo_pay_processbar_dialog"));

		try {
			Window currentWindow = dialog.getWindow();
			currentWindow.setBackgroundDrawableResource(ResourceProxy.getColor(context, "com_lenovo_pay_transparent_color"));

			TextView txtView = (TextView) currentWindow.findViewById(ResourceProxy.getId(context, "txt_progress"));
			txtView.setText(msgId);

			ProgressBar pbView = (ProgressBar) currentWindow.findViewById(ResourceProxy.getId(context, "pb_progress"));
			pbView.setProgress(0);
			if (!dialog.isShowing()) {
				dialog.show();
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Looks the bar up again in the current dialog on each call; with no dialog, the resulting
	 * exception is caught and printed, and the update is dropped.
	 */
	public synchronized static void setProgress2(Context context, int ivalue) {

		try {
			Window currentWindow = dialog.getWindow();
			ProgressBar pbView = (ProgressBar) currentWindow.findViewById(ResourceProxy.getId(context, "pb_progress"));
			pbView.setProgress(ivalue);
		}
		catch (Exception e) {
			e.printStackTrace();
		}

	}

	public synchronized static void dismiss() {

		try {
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
				// Only cleared after a visible dialog closes; a dialog that never showed stays
				// referenced until the next show replaces it.
				dialog = null;
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}

	}
}
