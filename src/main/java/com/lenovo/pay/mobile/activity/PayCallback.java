/*
 * IServiceListener for the pay order request. It logs the outcome to analytics first and then
 * tells the PayController.
 */
package com.lenovo.pay.mobile.activity;

import com.lenovo.pay.analytics.AnalyticsHelper;
import com.lenovo.pay.mobile.ui.ProcessDialog;
import com.lenovo.pay.service.IServiceListener;
import com.lenovo.pay.service.message.response.BaseResponse;

/**
 * The pay order's answer: 0 is paid, anything else failed.
 */
class PayCallback implements IServiceListener {
    final PayController controller;

    PayCallback(PayController controller) {
        this.controller = controller;
    }

    @Override
    public void onPreExecute() {
    }

    @Override
    public void finishProgressDialog() {
        ProcessDialog.dismiss();
    }

    @Override
    public void onPostExeute(BaseResponse response) {
        if (response.getErrorCode() == 0) {
            // Success logs mobile_pay/ok with no detail. Failure logs mobile_pay/fail with the
            // error code as text, so code -1 is sent as "-1".
            AnalyticsHelper.trackError("mobile_pay", "ok", null);
            controller.onPaySuccess();
        } else {
            AnalyticsHelper.trackError("mobile_pay", "fail", response.getErrorCode() + "");
            controller.onPayFailed();
        }
    }
}
