/*
 * Runs a real-name check off the UI thread for PayOverLimitActivity. onPreExecute shows a progress
 * dialog that cannot be cancelled, unless the activity is finishing. doInBackground passes four
 * strings to the pay service's realAuth, and onPostExecute dismisses the dialog and reports to the
 * activity's callback. A first result element of "0" means success, and the second element is
 * passed along in both cases.
 */
package com.lenovo.pay.mobile.activity;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.lenovo.lsf.pay.utils.LogUtil;
import com.lenovo.pay.analytics.AnalyticsHelper;
import com.lenovo.pay.mobile.utils.ResourceProxy;
import com.lenovo.pay.service.PayServiceManager;

class RealAuthTask extends AsyncTask {
    final PayOverLimitActivity activity;

    RealAuthTask(PayOverLimitActivity activity) {
        super();
        this.activity = activity;
    }

    /**
     * Created on every run even when not shown, so handleResult can always dismiss it.
     */
    ProgressDialog progressDialog;

    @Override
    protected Object doInBackground(final Object params[]) {
        return doRealAuth((String[]) params);
    }

    @Override
    protected void onPostExecute(final Object result) {
        handleResult((String[]) result);
    }

    @Override
    protected void onPreExecute() {
        progressDialog = new ProgressDialog(activity,
                ResourceProxy.getStyle(activity, "Theme_DeviceDefault_Light_Dialog"));
        progressDialog.setTitle("");
        progressDialog.setIndeterminate(false);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        // An exception from show is ignored and the task carries on without a dialog.
        try {
            if ((activity != null) && !activity.isFinishing()) {
                progressDialog.show();
            }
        } catch (final Exception e) {
        }

        super.onPreExecute();
    }

    /**
     * Expects at least four strings in the order name, id, birthday, address. realAuth takes them
     * as name, address, id, birthday, so the order is rearranged at the call.
     */
    protected String[] doRealAuth(final String... authTypes){
        String[] resp;
        AnalyticsHelper.trackPayResult("overlimit_page_realauth", null);
        String name = authTypes[0];
        String id = authTypes[1];
        String birthday = authTypes[2];
        String address = authTypes[3];
        resp = PayServiceManager.getInstance().realAuth(activity,name,address,id,birthday);
        LogUtil.i("realauth", "real auth result:" + resp[0]);
        return resp;
    }

    /**
     * Expects at least two elements in the result: a status code first and a value for the
     * callback second.
     */
    protected void handleResult(String[] resp) {
        LogUtil.d("PayOverLimitActivity", "regist end");
        progressDialog.dismiss();
        if ("0".equals(resp[0])) {
            activity.callback.onFinished(true, resp[1]);
        } else {
            activity.callback.onFinished(false, resp[1]);
        }
    }
}
