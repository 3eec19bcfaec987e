package com.lenovo.pay.mobile.activity;

import android.view.View;

import com.lenovo.pay.mobile.listener.DialogClickListener;

/**
 * Staying in the cashier: the dialog just closes.
 */
class ExitCancelListener extends DialogClickListener {
    final PayController controller;

    ExitCancelListener(PayController controller) {
        this.controller = controller;
    }

    @Override
    public void onDlgClick(View v) {
    }
}
