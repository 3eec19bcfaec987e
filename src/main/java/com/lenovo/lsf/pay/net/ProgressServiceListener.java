/*
 * Drives one ProgressDialog through a request's life: onPreExecute builds it on first use and
 * shows it, and onPostExeute and finishProgressDialog both dismiss it.
 */
package com.lenovo.lsf.pay.net;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

import com.lenovo.lsf.pay.net.response.BaseResponse;

/**
 * Shows a progress dialog with the message while requests run. The dialog is made once and
 * reused by every request the listener serves; finishProgressDialog closes it.
 */
public class ProgressServiceListener implements IServiceListener {
    private Context mContext;
    private String mMessage;
    private ProgressDialog mDialog;

    public ProgressServiceListener(Context context, String message) {
        this.mContext = context;
        this.mMessage = message;
    }

    @Override
    public void onPreExecute() {
        // A finishing activity cannot host a new window, so no dialog is shown there.
        if (mContext == null || (mContext instanceof Activity && ((Activity) mContext).isFinishing())) {
            return;
        }
        if (mDialog == null) {
            mDialog = new ProgressDialog(mContext);
            mDialog.setMessage(mMessage);
            // Back and outside taps cannot close it; only a dismiss call can.
            mDialog.setCancelable(false);
            mDialog.setCanceledOnTouchOutside(false);
        }
        // The check stops a second show while an earlier request still has it open.
        if (!mDialog.isShowing()) {
            mDialog.show();
        }
    }

    @Override
    public void onPostExeute(BaseResponse response) {
        finishProgressDialog();
    }

    @Override
    public void finishProgressDialog() {
        // Dismissing after its window has gone can throw, so any exception is ignored.
        try {
            if (mDialog != null && mDialog.isShowing()) {
                mDialog.dismiss();
            }
        } catch (Exception e) {
        }
    }
}
