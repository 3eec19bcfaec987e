/*
 * A dialog button listener. Once DialogClickListener closes the dialog, onDlgClick only calls
 * onResume on the controller it was built with.
 */
package com.lenovo.pay.mobile.activity;

import android.view.View;

import com.lenovo.pay.mobile.listener.DialogClickListener;

/**
 * Not enough funds: go charge.
 */
class CashInsufficientListener extends DialogClickListener {
    final PayController controller;

    CashInsufficientListener(PayController controller) {
        this.controller = controller;
    }

    @Override
    public void onDlgClick(View v) {
        controller.onResume();
    }
}
