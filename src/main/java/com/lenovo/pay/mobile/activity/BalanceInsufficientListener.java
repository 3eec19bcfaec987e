/*
 * A dialog button listener. After DialogClickListener has dismissed the dialog, onDlgClick only
 * calls the controller's onResume and does nothing else.
 */
package com.lenovo.pay.mobile.activity;

import android.view.View;

import com.lenovo.pay.mobile.listener.DialogClickListener;

/**
 * Not enough balance: go charge.
 */
class BalanceInsufficientListener extends DialogClickListener {
    final PayController controller;

    BalanceInsufficientListener(PayController controller) {
        this.controller = controller;
    }

    @Override
    public void onDlgClick(View v) {
        controller.onResume();
    }
}
