/*
 * The confirm button of the cash-balance dialog, which submits the pay through PayController's
 * static submitPay method.
 */
package com.lenovo.pay.mobile.activity;

import android.view.View;

import com.lenovo.pay.mobile.listener.DialogClickListener;

/**
 * Pay with the cash balance once confirmed.
 */
class CashBalancePayListener extends DialogClickListener {
    final PayController controller;
    final boolean changetocard;

    CashBalancePayListener(PayController controller, boolean changetocard) {
        this.controller = controller;
        this.changetocard = changetocard;
    }

    @Override
    public void onDlgClick(View v) {
        // The stored flag is inverted on the way in: a listener built with changetocard true
        // submits false, and one built with false submits true.
        PayController.submitPay(controller, !changetocard);
    }
}
