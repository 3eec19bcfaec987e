/*
 * Fetches a pay order for the channel in mPayType on a worker thread. On the UI thread it passes
 * the raw server reply to doYilianPay for type 7 or to doTenpay for type 9. An empty reply, or one
 * starting with USS-, is reported as PAY_FAILED with a toast. When it finishes it clears
 * dopaytask, which lets onChargeChoosed start another order.
 */
package com.lenovo.lsf.pay.ui;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import com.lenovo.lsf.pay.net.ServiceManager;
import com.lenovo.lsf.pay.utils.LogUtil;
import com.lenovo.lsf.pay.utils.ResourceProxy;
import com.lenovo.pop.utility.ToastUtils;

class TeQuanTypeChooseActivity$DoPayTask extends AsyncTask<Void, Void, String> {
    final TeQuanTypeChooseActivity activity;

    TeQuanTypeChooseActivity$DoPayTask(TeQuanTypeChooseActivity activity) {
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
        String result = controller.getPayOrder(activity, activity.mPayType, activity.mAppID, activity.mAmount, activity.mOrderid, activity.mProductName,
                activity.mPrivatedata, st);

        LogUtil.d("TeQuanTypeChooseActivity", "getPayOrder result =" +result);

        return result;
    }

    @Override
    protected void onPostExecute(String result) {
        // Cleared before the isFinishing check so the guard in onChargeChoosed does not stay
        // blocked.
        activity.dopaytask = null;
        if(activity.isFinishing()) return;
        activity.dismissDlg();

        if (TextUtils.isEmpty(result) || result.startsWith("USS-")) {
            activity.callbackForResult(activity.PAY_FAILED, "pay failed");

            ToastUtils.makeText(activity,
                    ResourceProxy.string(activity.mContext, "com_lenovo_lsf_pay_failed"), Toast.LENGTH_SHORT)
                    .show();
        } else {
            if (activity.mPayType == 7) {
                activity.doYilianPay(result);
            } else if (activity.mPayType == 9) {
                activity.doTenpay(result);
            }
        }
    }
}
