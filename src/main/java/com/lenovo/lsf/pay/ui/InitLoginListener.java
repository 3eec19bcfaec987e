package com.lenovo.lsf.pay.ui;

/**
 * Told whether the cashier's data loaded.
 */
public interface InitLoginListener {
    void onSuccessListener();

    void onFailListener(int code);
}
