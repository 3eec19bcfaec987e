/*
 * Handles the pay button: it ignores a click inside the shared one-second window, records the app
 * id and an analytics event, then asks the owner controller to pay with true.
 */
package com.lenovo.pay.mobile.activity;

import android.view.View;

import com.lenovo.pay.analytics.AnalyticsHelper;
import com.lenovo.pay.service.message.parameter.MessageParams;

class PayClickListener implements View.OnClickListener {
    final CashierView owner;

    PayClickListener(CashierView owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        if (CashierView.isDoubleClick()) {
            return;
        }
        MessageParams.getInstance().setAppId(owner.owner.getAppId());
        AnalyticsHelper.trackPayResult("cashier_click_vpay", null);
        owner.owner.pay(true);
    }
}
