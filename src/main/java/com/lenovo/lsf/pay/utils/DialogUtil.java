/*
 * Shows one shared, app-styled dialog at a time from static methods. The dialog is built from a
 * layout with a title row, a tip row, a slot for a caller-supplied view and OK/Cancel buttons.
 * Each showLenovoDialog overload first dismisses any dialog still held and detaches the previous
 * extra view. It then inflates a new dialog, fills or hides each part and wires the buttons to the
 * caller's AlertDialogOperate. The static fields carry the current dialog and its extra view
 * between a show call and dismiss(), and each access to them runs under the class lock. The keep
 * flag, set through showLenovoDialogKeep and cleared by dismiss(), lets the OK button run its
 * callback while leaving the dialog open.
 */
package com.lenovo.lsf.pay.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnKeyListener;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class DialogUtil {

	private static final String TAG = "DialogUtil";
	/**
	 * The dialog currently or most recently shown. Each show call dismisses and replaces it, while
	 * dismiss() closes it but leaves the reference set.
	 */
	private static Dialog dialog;
	/**
	 * The caller's view placed in the extra slot by the last show call, remembered so it can be
	 * detached before the next dialog reuses it or another view takes its place.
	 */
	private static View myExtraView;
	/**
	 * Extra-view container of the current dialog, looked up again on every show call.
	 */
	private static LinearLayout extralayout;
	private static RelativeLayout tipLayout;
	/**
	 * When true, the OK button runs its callback without dismissing. Only showLenovoDialogKeep
	 * sets it and only dismiss() clears it, so it stays on across later show calls until some
	 * dismiss() runs.
	 */
	static boolean keep;

	/**
	 * Converts density-independent pixels to physical pixels, rounding to nearest: at density 1.5,
	 * 7 dp gives 10.5 + 0.5 = 11, truncated to 11.
	 */
	public static int dip2px(Context context, float dipValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dipValue * scale + 0.5f);
	}

	public static synchronized void showLenovoDialogKeep(Context context,
			String title, int tip, View extraView, int okLabel,
			int cancelLabel, boolean cancelable, AlertDialogOperate operate,
			boolean keepExtraView) {
		// Only a true flag is stored; passing false leaves any earlier true value in place. The
		// nested call re-enters the class lock and replaces the old dialog with dialog.dismiss()
		// rather than dismiss(), so the flag set here survives into the new dialog.
		if (keepExtraView) {
			keep = keepExtraView;
		}
		showLenovoDialog(context, title, tip, extraView, okLabel, cancelLabel,
				cancelable, operate);
	}

	/**
	 * Variant with the tip given as literal text. The title is a name passed through
	 * ResourceProxy.string, not the shown text. A null title hides the title row, a null tip hides
	 * the tip row, and -1 for either label hides that button and the divider between the buttons.
	 */
	public static void showLenovoDialog(final Context context, String title,
			String tip, View extraView, int okLabel, int cancelLabel,
			boolean cancelable, final AlertDialogOperate operate) {
		synchronized (DialogUtil.class) {
			// Closing the previous dialog first keeps a single dialog on screen; errors from
			// dismissing it are only logged.
			if (dialog != null) {
				try {
					dialog.dismiss();
				} catch (Exception e) {
					LogUtil.d(TAG, e.toString());
				}
				dialog = null;
			}
			// A view can have only one parent, and addView throws for a view that still has one.
			// The old extra view is therefore detached from the old container before it, or
			// another view, is attached to the new one.
			if(extralayout!=null&&myExtraView!=null&&myExtraView.getParent()!=null){
				extralayout.removeView(myExtraView);
			}
			myExtraView = extraView;
			dialog = new Dialog(context, ResourceProxy.getResource(context,
					"style", "com_lenovo_lsf_pay_LenovoSDKDialog"));
			dialog.setContentView(ResourceProxy.getResource(context, "layout",
					"com_lenovo_lsf_pay_dialog_lenovo"));
			Window window = dialog.getWindow();
			int screenHeight = context.getResources().getDisplayMetrics().heightPixels;
			WindowManager.LayoutParams attributes = window.getAttributes();

			window.setGravity(Gravity.CENTER);
			// This one title gets a fixed height of 77.5% of the screen, rounded: a 1334 px screen
			// gives 1033.85 + 0.5, truncated to 1034 px. Other titles keep the style's height.
			if("country_select_title".equals(title)){
				attributes.height = (int)(0.775*screenHeight+0.5); 
			}
			window.setAttributes(attributes);
			View ok_cancel_mid = window.findViewById(ResourceProxy.getResource(context, "id", "lenovodialog_ok_cancel_mid"));
			TextView titleView = (TextView) window
					.findViewById(ResourceProxy.getResource(context, "id",
							"lenovodialog_title"));
			RelativeLayout titleLayout = (RelativeLayout) window.findViewById(ResourceProxy.getResource(context, "id",
					"lenovodialog_titlelayout"));
			TextView tipView = (TextView) window.findViewById(ResourceProxy
					.getResource(context, "id", "lenovodialog_tip"));

			extralayout = (LinearLayout) window
					.findViewById(ResourceProxy.getResource(context, "id",
							"lenovodialog_extralayout"));
			tipLayout = (RelativeLayout)window.findViewById(ResourceProxy.getResource(context, "id", "lenovodialog_tiplayout"));
			TextView okView = (TextView) window.findViewById(ResourceProxy
					.getResource(context, "id", "lenovodialog_ok"));
			TextView cancelView = (TextView) window.findViewById(ResourceProxy
					.getResource(context, "id", "lenovodialog_cancel"));
			if (title != null) {
				titleView.setText(ResourceProxy.string(context,title));
			} else {
				titleLayout.setVisibility(View.GONE);
			}
			if (tip != null) {
				tipView.setText(tip);
			} else {
				tipView.setVisibility(View.GONE);
				tipLayout.setVisibility(View.GONE);
			}
			// A null extraView leaves the container in whatever visibility the layout gives it; a
			// failing addView is logged and the dialog still shows.
			if (extraView != null) {
				extralayout.setVisibility(View.VISIBLE);
				try {
					extralayout.addView(extraView);
				}catch (Exception e1){
					LogUtil.d(TAG, e1.toString());
				}
			}
			if (okLabel != -1) {
				okView.setText(okLabel);
				okView.setOnClickListener(new View.OnClickListener(){

					@Override
					public void onClick(View v) {
						synchronized(DialogUtil.class){
							// With keep set, the dialog stays open and only the callback runs; the
							// lock matches the one dismiss() and showLenovoDialogKeep take on this
							// flag.
							if(!keep){
								dismiss();
							}
						}
						if(operate!=null)
							operate.operate();
					}});
			} else {
				ok_cancel_mid.setVisibility(View.GONE);
				okView.setVisibility(View.GONE);
			}
			if (cancelLabel != -1) {
				// The cancel label is recoloured for this one title only.
				if("com_lenovo_lsf_pay_vb_info_title".equals(title)){
					cancelView.setTextColor(context.getResources().getColor(ResourceProxy.color(context, "com_lenovo_pay_lsf_next_button")));
				}
				cancelView.setText(cancelLabel);
				cancelView.setOnClickListener(new View.OnClickListener(){

					@Override
					public void onClick(View v) {
						// Dismissing before the callback means a callback that opens a new dialog
						// does not have it closed by this click.
						dismiss();
						if(operate!=null)
							operate.cancel();
					}});
			} else {
				ok_cancel_mid.setVisibility(View.GONE);
				cancelView.setVisibility(View.GONE);
			}
			dialog.setCancelable(cancelable);
			// A system cancel of a cancelable dialog reports through operate.cancel(), the same
			// callback as the Cancel button; a non-cancelable dialog gets no cancel listener.
			if (cancelable) {
				dialog.setOnCancelListener(new OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						if(operate!=null)
							operate.cancel();
					}
				});
			}
			// The back key is consumed here whether or not the dialog is cancelable. It calls
			// physicalclose() instead of cancel() and closes through dismiss(), which also clears
			// keep; other keys pass through.
			dialog.setOnKeyListener(new OnKeyListener() {
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					if (keyCode != android.view.KeyEvent.KEYCODE_BACK) {
						return false;
					} else {
						if(operate!=null){
							operate.physicalclose();
						}
						dismiss();
						return true;
					}
				}
			});
			// A failure to show is logged and not rethrown.
			try {
				dialog.show();
			} catch (Exception e) {
				LogUtil.d(TAG, e.toString());
			}
		}
	}

	/**
	 * Same flow as the text-tip variant, but the tip and both labels are resource ids, with -1
	 * meaning hidden. The title lookup is guarded: if ResourceProxy.string throws, the title row
	 * is hidden instead.
	 */
	public static void showLenovoDialog(final Context context, String title,
			int tip, View extraView, int okLabel, int cancelLabel,
			boolean cancelable, final AlertDialogOperate operate) {
		synchronized (DialogUtil.class) {
			if (dialog != null) {
				try {
					dialog.dismiss();
				} catch (Exception e) {
					LogUtil.d(TAG, e.toString());
				}
				dialog = null;
			}
			if(extralayout!=null&&myExtraView!=null&&myExtraView.getParent()!=null){
				extralayout.removeView(myExtraView);
			}
			myExtraView = extraView;
			dialog = new Dialog(context, ResourceProxy.getResource(context,
					"style", "com_lenovo_lsf_pay_LenovoSDKDialog"));
			dialog.setContentView(ResourceProxy.getResource(context, "layout",
					"com_lenovo_lsf_pay_dialog_lenovo"));
			Window window = dialog.getWindow();
			int screenHeight = context.getResources().getDisplayMetrics().heightPixels;
			WindowManager.LayoutParams attributes = window.getAttributes();
			window.setGravity(Gravity.CENTER);
			if("country_select_title".equals(title)){
				attributes.height = (int)(0.775*screenHeight+0.5); 
			}
			window.setAttributes(attributes);
			View ok_cancel_mid = window.findViewById(ResourceProxy.getResource(context, "id", "lenovodialog_ok_cancel_mid"));
			TextView titleView = (TextView) window
					.findViewById(ResourceProxy.getResource(context, "id",
							"lenovodialog_title"));
			RelativeLayout titleLayout = (RelativeLayout) window.findViewById(ResourceProxy.getResource(context, "id",
					"lenovodialog_titlelayout"));
			TextView tipView = (TextView) window.findViewById(ResourceProxy
					.getResource(context, "id", "lenovodialog_tip"));
			extralayout = (LinearLayout) window
					.findViewById(ResourceProxy.getResource(context, "id",
							"lenovodialog_extralayout"));
			tipLayout = (RelativeLayout)window.findViewById(ResourceProxy.getResource(context, "id", "lenovodialog_tiplayout"));
			TextView okView = (TextView) window.findViewById(ResourceProxy
					.getResource(context, "id", "lenovodialog_ok"));
			TextView cancelView = (TextView) window.findViewById(ResourceProxy
					.getResource(context, "id", "lenovodialog_cancel"));
			if (title != null) {
				try {
					titleView.setText(ResourceProxy.string(context,title));
				} catch (Exception e) {
					titleLayout.setVisibility(View.GONE);
				}
			} else {
				titleLayout.setVisibility(View.GONE);
			}
			// A tip id that fails to resolve leaves the tip row visible with the layout's own
			// text.
			if (tip != -1) {
				try {
					tipView.setText(tip);
				} catch (Exception e) {

				}
			} else {
				tipView.setVisibility(View.GONE);
				tipLayout.setVisibility(View.GONE);
			}
			if (extraView != null) {
				extralayout.setVisibility(View.VISIBLE);
				try {
					extralayout.addView(extraView);
				}catch (Exception e1){
					LogUtil.d(TAG, e1.toString());
				}
			}
			if (okLabel != -1) {
				try {
					okView.setText(okLabel);
				} catch (Exception e) {

				}
				okView.setOnClickListener(new View.OnClickListener(){

					@Override
					public void onClick(View v) {
						synchronized(DialogUtil.class){
							if(!keep){
								dismiss();
							}
						}
						if(operate!=null)
							operate.operate();
					}});
			} else {
				ok_cancel_mid.setVisibility(View.GONE);
				okView.setVisibility(View.GONE);
			}
			if (cancelLabel != -1) {
				if("com_lenovo_lsf_pay_vb_info_title".equals(title)){
					cancelView.setTextColor(context.getResources().getColor(ResourceProxy.color(context, "com_lenovo_pay_lsf_next_button")));
				}
				try {
					cancelView.setText(cancelLabel);
				} catch (Exception e) {

				}
				cancelView.setOnClickListener(new View.OnClickListener(){

					@Override
					public void onClick(View v) {
						dismiss();
						if(operate!=null)
							operate.cancel();
					}});
			} else {
				ok_cancel_mid.setVisibility(View.GONE);
				cancelView.setVisibility(View.GONE);
			}
			dialog.setCancelable(cancelable);
			if (cancelable) {
				dialog.setOnCancelListener(new OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						if(operate!=null)
							operate.cancel();
					}
				});
			}
			dialog.setOnKeyListener(new OnKeyListener() {
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					if (keyCode != android.view.KeyEvent.KEYCODE_BACK) {
						return false;
					} else {
						if(operate!=null){
							operate.physicalclose();
						}
						dismiss();
						return true;
					}
				}
			});
			try {
				dialog.show();
			} catch (Exception e) {
				LogUtil.d(TAG, e.toString());
			}
		}
	}

	/**
	 * Variant taking the title as a resource id. Here OK always dismisses regardless of keep, and
	 * addView is not guarded. No back-key listener is installed, so back follows the dialog's
	 * cancelable setting and reports through the cancel listener.
	 */
	public synchronized static void  showLenovoDialog(Context context,
			int title, String tip, View extraView, int okLabel, int cancelLabel, boolean cancelable,
			final AlertDialogOperate operate) {
		if (dialog != null) {
			try {
				dialog.dismiss();
			} catch (Exception e) {
				LogUtil.d(TAG, e.toString());
			}
			dialog = null;
		}
			if(extralayout!=null&&myExtraView!=null&&myExtraView.getParent()!=null){
				extralayout.removeView(myExtraView);
			}
			myExtraView = extraView;
			dialog = new Dialog(context, ResourceProxy.getResource(context,
					"style", "com_lenovo_lsf_pay_LenovoSDKDialog"));
			dialog.setContentView(ResourceProxy.getResource(context, "layout",
					"com_lenovo_lsf_pay_dialog_lenovo"));
			Window window = dialog.getWindow();
			WindowManager.LayoutParams attributes = window.getAttributes();
			window.setGravity(Gravity.CENTER);
			window.setAttributes(attributes);
			View ok_cancel_mid = window.findViewById(ResourceProxy.getResource(context, "id", "lenovodialog_ok_cancel_mid"));
			TextView titleView = (TextView) window
					.findViewById(ResourceProxy.getResource(context, "id",
							"lenovodialog_title"));
			RelativeLayout titleLayout = (RelativeLayout) window.findViewById(ResourceProxy.getResource(context, "id",
					"lenovodialog_titlelayout"));
			TextView tipView = (TextView) window.findViewById(ResourceProxy
					.getResource(context, "id", "lenovodialog_tip"));
			extralayout = (LinearLayout) window
					.findViewById(ResourceProxy.getResource(context, "id",
							"lenovodialog_extralayout"));
			tipLayout = (RelativeLayout)window.findViewById(ResourceProxy.getResource(context, "id", "lenovodialog_tiplayout"));
			TextView okView = (TextView) window.findViewById(ResourceProxy
					.getResource(context, "id", "lenovodialog_ok"));
			TextView cancelView = (TextView) window.findViewById(ResourceProxy
					.getResource(context, "id", "lenovodialog_cancel"));
			if (title != -1) {
				titleView.setText(title);
			}else{
				titleLayout.setVisibility(View.GONE);
			}
			if (tip != null) {
				tipView.setText(tip);
			} else {
				tipView.setVisibility(View.GONE);
				tipLayout.setVisibility(View.GONE);
			}
			if (extraView != null) {
				extralayout.setVisibility(View.VISIBLE);
				extralayout.addView(extraView);
			}
			if (okLabel != -1) {
				okView.setText(okLabel);
				okView.setOnClickListener(new View.OnClickListener(){

					@Override
					public void onClick(View v) {
						dismiss();
						if(operate!=null)
							operate.operate();
					}});
			} else {
				ok_cancel_mid.setVisibility(View.GONE);
				okView.setVisibility(View.GONE);
			}
			if (cancelLabel != -1) {
				cancelView.setText(cancelLabel);
				cancelView.setOnClickListener(new View.OnClickListener(){

					@Override
					public void onClick(View v) {
						dismiss();
						if(operate!=null)
							operate.cancel();
					}});
			} else {
				ok_cancel_mid.setVisibility(View.GONE);
				cancelView.setVisibility(View.GONE);
			}
			dialog.setCancelable(cancelable);
			if (cancelable) {
				dialog.setOnCancelListener(new OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						if(operate!=null)
							operate.cancel();
					}
				});
			}
			try {
				dialog.show();
			} catch (Exception e) {
				LogUtil.d(TAG, e.toString());
			}
	}


	/**
	 * Closes the current dialog, clears keep and detaches the extra view so the same view can be
	 * passed to a later show call. Every button and the back key close through here; with no
	 * dialog it only clears keep.
	 */
	public static synchronized void dismiss() {
		keep = false;
		if (dialog != null) {
			try {
				dialog.dismiss();
				if(extralayout!=null&&myExtraView!=null)
					extralayout.removeView(myExtraView);
			} catch (Exception e) {
				LogUtil.d(TAG, e.toString());
			}
		}
	}

	/**
	 * The class holds only static state and methods, so no instances are made.
	 */
	private DialogUtil() {}

}
