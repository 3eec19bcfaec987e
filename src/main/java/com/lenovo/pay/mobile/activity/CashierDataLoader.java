package com.lenovo.pay.mobile.activity;

/**
 * Loads the payer's account for the cashier; callBack, if any, hears when it is done.
 */
class CashierDataLoader implements Runnable {
    final CashierView view;
    final ICallBack callBack;

    CashierDataLoader(CashierView view, ICallBack callBack) {
        this.view = view;
        this.callBack = callBack;
    }

    @Override
    public void run() {
        new BalanceChecker(this).check();
    }
}
