package com.lenovo.pay.mobile.activity;

import com.lenovo.pay.service.PayServiceManager;
import com.lenovo.pay.service.message.parameter.MessageParams;
import com.lenovo.pay.service.message.request.UserInfoRequest;

/**
 * Asks the pay server for the payer's balance and what the order's price still needs charged;
 * BalanceCheckListener fills the cashier with it.
 */
class BalanceChecker {
    final CashierDataLoader holder;

    BalanceChecker(CashierDataLoader holder) {
        this.holder = holder;
    }

    void check() {
        UserInfoRequest request = new UserInfoRequest();
        request.setAuthName(MessageParams.getInstance().getSt());
        request.setAppId(holder.view.owner.getAppId());
        request.setPrice(holder.view.owner.finalPrice);
        PayServiceManager.getInstance().userInfo(holder.view.owner.activity, request, new BalanceCheckListener(this));
    }
}
