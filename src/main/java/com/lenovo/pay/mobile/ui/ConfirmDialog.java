/*
 * Builds a themed confirm dialog from resources looked up by name at runtime and is configured
 * through chained setters before show is called. The constructor inflates the layout and caches
 * the title, message and two button views. Each setter writes to those views or to the wrapped
 * Dialog and returns the same instance. The cancel button starts with a default
 * DialogCancelListener.
 */
package com.lenovo.pay.mobile.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lenovo.pay.mobile.listener.DialogClickListener;
import com.lenovo.pay.mobile.utils.ResourceProxy;

public class ConfirmDialog {
	
	private TextView titleView;
	private TextView messageView;
	private Button confirmButtonView;
	private Dialog dialog;
	/**
	 * Bound to the layout's btn_cancel view, so despite its name it is the cancel button; its
	 * listener is set here and again in setCancelListener.
	 */
	public Button confirmButton;
	
	public ConfirmDialog(Activity activity) {
		initDialog(activity);
	}
	
	private void initDialog(Activity activity) {
		View view = LayoutInflater.from(activity).inflate(ResourceProxy.getLayout(activity, "com_lenovo_pay_confirm_dlg"), null);
		dialog = new Dialog(activity, ResourceProxy.getStyle(activity, "com_lenovo_pay_theme_dialog"));
		dialog.setContentView(view);
		// Clearing the window background leaves only the layout's own drawing visible instead of
		// the theme's default frame.
		dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		
		titleView = (TextView)dialog.findViewById(ResourceProxy.getId(activity, "title_label"));
		messageView = (TextView)dialog.findViewById(ResourceProxy.getId(activity, "txt_message"));
		confirmButtonView = (Button)dialog.findViewById(ResourceProxy.getId(activity, "btn_confirm"));
		confirmButton = (Button)dialog.findViewById(ResourceProxy.getId(activity, "btn_cancel"));
		confirmButton.setOnClickListener(new DialogCancelListener(this, dialog));
	}
	
	public ConfirmDialog setTitle(String title) {
		titleView.setText(title);
		return this;
	}
	
	public ConfirmDialog setMessage(String message) {
		messageView.setText(message);
		return this;
	}
	
	public ConfirmDialog setConfirmListener(DialogClickListener listener) {
		// The listener receives the dialog before it is attached, so it already has the dialog by
		// the first click.
		listener.setDialog(dialog);
		confirmButtonView.setOnClickListener(listener);
		return this;
	}
	
	public ConfirmDialog setConfirmButton(String text,DialogClickListener listener){
		listener.setDialog(dialog);
		confirmButtonView.setText(text);
		confirmButtonView.setOnClickListener(listener);
		return this;
		
	}
	
	/**
	 * Replaces the default DialogCancelListener on the cancel button.
	 */
	public ConfirmDialog setCancelListener(DialogClickListener listener) {
		listener.setDialog(dialog);
		confirmButton.setOnClickListener(listener);
		return this;
	}
	
	/**
	 * Unlike the overload above, this fires when the dialog itself is cancelled, such as by the
	 * back key, not when the cancel button is clicked.
	 */
	public ConfirmDialog setCancelListener(DialogInterface.OnCancelListener listener) {
		dialog.setOnCancelListener(listener);
		return this;
	}
	
	public ConfirmDialog setCancelable(boolean cancelable) {
		dialog.setCancelable(cancelable);
		return this;
	}
	
	public void show() {
		dialog.show();
	}

	public ConfirmDialog setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
		dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
		return this;
	}
}
