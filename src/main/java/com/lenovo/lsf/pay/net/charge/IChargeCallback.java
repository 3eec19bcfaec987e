package com.lenovo.lsf.pay.net.charge;

/**
 * Told of a charge's result: Callback with the order status, or callback with the whole response.
 */
public abstract class IChargeCallback {
    public void Callback(int status) {
    }

    public void callback(Object response) {
    }
}
