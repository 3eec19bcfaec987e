package com.lenovo.lsf.pay.plugin.tenpay;

/**
 * Told how the Tenpay page ended.
 */
public interface TenPayWebViewDialog$ITenPayWebViewCallback {
    void PaySuccess();

    void PayError(String errorCode);

    void PayCancel();

    void PayFailed();
}
