/*
 * The exit dialog's confirm listener; the controller it cancels is fixed when the listener is
 * built.
 */
package com.lenovo.pay.mobile.activity;

import android.view.View;

import com.lenovo.pay.api.LenovoPayApi;
import com.lenovo.pay.mobile.listener.DialogClickListener;

/**
 * Leaving the cashier cancels the pay.
 */
class ExitConfirmListener extends DialogClickListener {
    final PayController controller;

    ExitConfirmListener(PayController controller) {
        this.controller = controller;
    }

    @Override
    public void onDlgClick(View v) {
        // PAY_CANCEL goes through PayController's static deliverResult, and the controller is
        // passed in as an argument.
        PayController.deliverResult(controller, LenovoPayApi.PAY_CANCEL);
    }
}
