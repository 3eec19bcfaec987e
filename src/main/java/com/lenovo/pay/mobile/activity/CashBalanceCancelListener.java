package com.lenovo.pay.mobile.activity;

import android.view.View;

import com.lenovo.pay.mobile.listener.DialogClickListener;

/**
 * Not paying with the cash balance: the dialog closes and the cashier stays.
 */
class CashBalanceCancelListener extends DialogClickListener {
    final PayController controller;

    CashBalanceCancelListener(PayController controller) {
        this.controller = controller;
    }

    @Override
    public void onDlgClick(View v) {
    }
}
