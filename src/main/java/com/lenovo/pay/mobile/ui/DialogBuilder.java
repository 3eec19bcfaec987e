/*
 * Inflates the confirm dialog layout into a themed Dialog and keeps its four views. Each setter
 * changes one of them and returns this so calls can be chained; show is called last.
 */
package com.lenovo.pay.mobile.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lenovo.pay.mobile.listener.DialogClickListener;
import com.lenovo.pay.mobile.utils.ResourceProxy;

/**
 * A title, a message and a confirm button, with a cancel button unless it is hidden. The listener
 * of setOnClickListener hears both buttons; without one, cancel just closes.
 */
public class DialogBuilder {
	private final Dialog dialog;
	private final TextView titleView;
	private final TextView messageView;
	private final Button confirmButton;
	private final Button cancelButton;

	public DialogBuilder(Context context) {
		// Inflated without a parent; the Dialog becomes its container through setContentView.
		View view = LayoutInflater.from(context).inflate(ResourceProxy.getLayout(context, "com_lenovo_pay_confirm_dlg"), null);
		dialog = new Dialog(context, ResourceProxy.getStyle(context, "com_lenovo_pay_theme_dialog"));
		dialog.setContentView(view);
		// A transparent window background, so only the layout's own drawing shows.
		dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		titleView = (TextView) view.findViewById(ResourceProxy.getId(context, "title_label"));
		messageView = (TextView) view.findViewById(ResourceProxy.getId(context, "txt_message"));
		confirmButton = (Button) view.findViewById(ResourceProxy.getId(context, "btn_confirm"));
		cancelButton = (Button) view.findViewById(ResourceProxy.getId(context, "btn_cancel"));
		// The default cancel action. setOnClickListener replaces it; setConfirmListener leaves it
		// in place.
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	public DialogBuilder setTitle(String title) {
		titleView.setText(title);
		return this;
	}

	public DialogBuilder setMessage(String message) {
		messageView.setText(message);
		return this;
	}

	public DialogBuilder setCancelable(boolean cancelable) {
		dialog.setCancelable(cancelable);
		return this;
	}

	public DialogBuilder setCanceledOnTouchOutside(boolean cancel) {
		dialog.setCanceledOnTouchOutside(cancel);
		return this;
	}

	public DialogBuilder setConfirmText(String text) {
		confirmButton.setText(text);
		return this;
	}

	public DialogBuilder setShowCancel(boolean show) {
		// Uses GONE rather than INVISIBLE, so the hidden button takes up no space.
		cancelButton.setVisibility(show ? View.VISIBLE : View.GONE);
		return this;
	}

	public DialogBuilder setConfirmListener(DialogClickListener listener) {
		// The listener receives the dialog so that its onClick can dismiss the dialog before
		// onDlgClick runs.
		listener.setDialog(dialog);
		confirmButton.setOnClickListener(listener);
		return this;
	}

	public DialogBuilder setOnClickListener(DialogClickListener listener) {
		// Both buttons share one listener, which must tell them apart by view id, as
		// UpdateTipClickListener does with btn_confirm.
		listener.setDialog(dialog);
		confirmButton.setOnClickListener(listener);
		cancelButton.setOnClickListener(listener);
		return this;
	}

	public void show() {
		dialog.show();
	}
}
