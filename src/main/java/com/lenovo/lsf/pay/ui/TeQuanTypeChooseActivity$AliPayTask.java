/*
 * Runs the Alipay checkout for the activity. It shows a progress dialog on the UI thread, then on
 * a worker thread fetches a pay order from ServiceManager, extracts payInfo with parseOrderInfo
 * and hands it to the Alipay SDK PayTask. Back on the UI thread it reports success, cancel or
 * failure through callbackForResult. It reads the order fields set in onCreate and writes
 * doalipaytask and mProgressDialog, which the activity uses to block a second launch and to close
 * the dialog.
 */
package com.lenovo.lsf.pay.ui;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.lenovo.lsf.pay.net.ServiceManager;
import com.lenovo.lsf.pay.utils.LogUtil;
import com.lenovo.lsf.pay.utils.ResourceProxy;
import com.lenovo.pop.utility.ToastUtils;

class TeQuanTypeChooseActivity$AliPayTask extends AsyncTask<Void, Void, String> {
    final TeQuanTypeChooseActivity activity;
    /**
     * Set to 1 once the server returned a usable order, not when the payment itself went through,
     * so onPostExecute can tell a failed order request from a payment the user did not complete.
     */
    private int status = 0;//0=failed,1=succeeded

    TeQuanTypeChooseActivity$AliPayTask(TeQuanTypeChooseActivity activity) {
        this.activity = activity;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        activity.mProgressDialog = activity.showProgress(activity, null,
                activity.getResources().getString(ResourceProxy.string(activity.mContext, "com_lenovo_lsf_pay_loading_cashier")), false, true);
    }

    @Override
    protected String doInBackground(Void... params) {
        String st = activity.mSt;

        ServiceManager controller = ServiceManager.getInstance();
        String result = controller.getPayOrder(activity, activity.mPayType, activity.mAppID, activity.mAmount,  activity.mOrderid, activity.mProductName,
                activity.mPrivatedata, st);

        LogUtil.d("TeQuanTypeChooseActivity", "getPayOrder result =" +result);
        if (TextUtils.isEmpty(result)) {
            return null;
        }

        // an error result from the server starts with "USS-"
        if (result.startsWith("USS-")) {
            return result;
        } else {
            status = 1;
        }

        String orderInfo = activity.parseOrderInfo(result);

        if (TextUtils.isEmpty(orderInfo)) {
            // An order reply without payInfo is reported the same way as a server error.
            status = 0;
            return null;
        }

        // Posts what=1, the value of the activity's CLOSE_PROGRESS_DLG, before pay() runs
        // synchronously on this worker thread and returns the raw result string.
        Message message = activity.mHandler.obtainMessage();
        message.what = 1;
        activity.mHandler.sendMessage(message);

        com.alipay.sdk.app.PayTask aliPay = new com.alipay.sdk.app.PayTask(activity);
        String orderResult = aliPay.pay(orderInfo, true);
        return orderResult;
    }

    @Override
    protected void onPostExecute(String result) {
        // Cleared first, even when the activity is finishing, so onChargeChoosed can start a new
        // Alipay task after this one ends.
        activity.doalipaytask = null;
        if(activity.isFinishing()) return;
        activity.dismissDlg();

        if (status == 0) {
            activity.callbackForResult(activity.PAY_FAILED, "pay failed");
            ToastUtils.makeText(activity,
                    ResourceProxy.string(activity.mContext, "com_lenovo_lsf_pay_failed"), Toast.LENGTH_SHORT)
                    .show();
        } else if (status ==1) {
            LogUtil.d("TeQuanTypeChooseActivity", "alipay result =" +result);
            com.lenovo.lsf.pay.plugin.alipay.Result aliPayResult = new com.lenovo.lsf.pay.plugin.alipay.Result(result);
            String resultStatus = aliPayResult.resultStatus;
            // Only resultStatus 9000 or 8000 counts as success and closes the activity with
            // RESULT_OK; every other value, including a missing one, is reported as a cancel.
            if (TextUtils.equals(resultStatus, "9000")||TextUtils.equals(resultStatus, "8000")) {

                activity.callbackForResult(activity.PAY_SUCCESS, "pay success");
                activity.setResult(Activity.RESULT_OK);
                activity.finish();

            } else {
                activity.callbackForResult(activity.PAY_CANCEL, "pay cancel");
                ToastUtils.makeText(activity,
                        ResourceProxy.string(activity.mContext, "com_lenovo_lsf_pay_canceled"), Toast.LENGTH_SHORT)
                        .show();
            }
        }
    }
}
