/*
 * Handles the charge button: it ignores a click inside the shared one-second window, records the
 * app id and an analytics event, then calls the owner controller's onResume.
 */
package com.lenovo.pay.mobile.activity;

import android.view.View;

import com.lenovo.pay.analytics.AnalyticsHelper;
import com.lenovo.pay.service.message.parameter.MessageParams;

class ChargeClickListener implements View.OnClickListener {
    final CashierView owner;

    ChargeClickListener(CashierView owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        if (CashierView.isDoubleClick()) {
            return;
        }
        MessageParams.getInstance().setAppId(owner.owner.getAppId());
        AnalyticsHelper.trackPayResult("cashier_click_charge_vpay", null);
        owner.owner.onResume();
    }
}
