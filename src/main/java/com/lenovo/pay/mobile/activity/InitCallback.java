/*
 * IServiceListener for the cashier init request. It holds the PayController it updates and does
 * nothing before the request goes out.
 */
package com.lenovo.pay.mobile.activity;

import com.lenovo.pay.mobile.ui.ProcessDialog;
import com.lenovo.pay.service.IServiceListener;
import com.lenovo.pay.service.message.response.BaseResponse;
import com.lenovo.pay.service.message.response.InitResponse;

/**
 * The cashier init's answer: the cashier shows, or the pay fails.
 */
class InitCallback implements IServiceListener {
    final PayController controller;

    InitCallback(PayController controller) {
        this.controller = controller;
    }

    @Override
    public void onPreExecute() {
    }

    @Override
    public void finishProgressDialog() {
        // Closes the progress dialog through ProcessDialog's static dismiss when the request ends.
        ProcessDialog.dismiss();
    }

    @Override
    public void onPostExeute(BaseResponse response) {
        // The cast happens only for error code 0. initResponse is stored before showCashierView is
        // called, so the controller already holds it when the view is shown.
        if (response.getErrorCode() == 0) {
            controller.initResponse = (InitResponse) response;
            controller.showCashierView();
        } else {
            controller.onPayFailed();
        }
    }
}
