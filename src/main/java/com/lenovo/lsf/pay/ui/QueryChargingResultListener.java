package com.lenovo.lsf.pay.ui;

import com.lenovo.lsf.pay.net.charge.IChargeCallback;

/**
 * A charge query's outcome: order status 1 is a success, any other a failure.
 */
public abstract class QueryChargingResultListener extends IChargeCallback {
    public abstract void onSuccessListener();

    public abstract void onFailListener();

    @Override
    public void Callback(int status) {
        if (status == 1) {
            onSuccessListener();
        } else {
            onFailListener();
        }
    }
}
