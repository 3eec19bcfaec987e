/*
 * Receives the end-of-payment broadcast from the Payeco plugin that doYilianPay starts, and maps
 * its respCode to the activity's success, cancel or failure outcome. It unregisters itself on the
 * first matching broadcast and clears the activity's mPayecoPayEndReceiver, so each registration
 * handles one payment. transId must be set with setTransId before the broadcast arrives.
 * doYilianPay sets it to the order id, and it is only used in the failure analytics.
 */
package com.lenovo.lsf.pay.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.lenovo.lsf.pay.analytics.AnalyticsDataHelper;
import com.lenovo.lsf.pay.utils.ResourceProxy;
import com.lenovo.pop.utility.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class TeQuanTypeChooseActivity$PayecoBroadcastReceiver extends BroadcastReceiver {
    private String transId;
    final TeQuanTypeChooseActivity activity;

    public TeQuanTypeChooseActivity$PayecoBroadcastReceiver(TeQuanTypeChooseActivity activity) {
        this.activity = activity;
    }

    public void setTransId(String transId) {
        this.transId = transId;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any other action is ignored; doYilianPay registers the filter with this one action.
        if("com.lenovo.pay.plugin.yilian.broadcast".equals(intent.getAction())) {
            if(activity.mPayecoPayEndReceiver != null) {
                activity.unregisterReceiver(activity.mPayecoPayEndReceiver);
                activity.mPayecoPayEndReceiver = null;
            }

            Bundle bundle= intent.getExtras();
            if(bundle != null) {
                // upPay.Rsp holds the plugin's JSON reply; a JSONException from parsing it is only
                // printed, and no callback or toast follows.
                String result = bundle.getString("upPay.Rsp");
                try {
                    JSONObject jsonBrd = new JSONObject(result);
                    // A reply without respCode produces no callback, toast or finish.
                    if (jsonBrd.has("respCode")) {
                        String respCode = jsonBrd.getString("respCode");
                        // 0000 is the only success code; it finishes the activity with RESULT_OK.
                        if ("0000".equals(respCode)) {
                            activity.callbackForResult(activity.PAY_SUCCESS, "pay success");
                            activity.setResult(activity.RESULT_OK);
                            activity.finish();
                        } else if ("W101".equals(respCode)) {//take back
                            activity.callbackForResult(activity.PAY_CANCEL, "pay cancel");
                            AnalyticsDataHelper.dataStatistics_back(
                                    "recharge_cup_back",activity.mAppID);
                            ToastUtils.makeText(activity,
                                    ResourceProxy.string(activity.mContext, "com_lenovo_lsf_pay_canceled"), Toast.LENGTH_SHORT)
                                    .show();
                        } else {
                            // Falls back to an empty message when respDesc is absent;
                            // callbackForResult receives it but sends its own fixed text.
                            String message = "";
                            if (jsonBrd.has("respDesc")) {
                                message = jsonBrd.getString("respDesc");
                            }

                            activity.callbackForResult(activity.PAY_FAILED, message);
                            // Both analytics calls record the order id from setTransId together
                            // with the plugin's respCode.
                            AnalyticsDataHelper.dataStatistics_recharge(
                                    "recharge_click_recharge",
                                    "0",
                                    "cup",
                                    transId,
                                    respCode,
                                    activity.mAppID);
                            AnalyticsDataHelper.trackEventChannelFail(
                                    "lenovoid_charge",
                                    "yilian_charge_error",
                                    transId,
                                    respCode,
                                    message);
                            ToastUtils.makeText(activity,
                                    ResourceProxy.string(activity.mContext, "com_lenovo_lsf_pay_failed"), Toast.LENGTH_SHORT)
                                    .show();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                // With no extras only a failure toast is shown; callbackForResult is not called on
                // this path.
                ToastUtils.makeText(activity,
                        ResourceProxy.string(activity.mContext, "com_lenovo_lsf_pay_failed"), Toast.LENGTH_SHORT)
                        .show();
            }
        }
    }

}
