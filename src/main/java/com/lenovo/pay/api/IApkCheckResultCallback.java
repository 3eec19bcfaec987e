package com.lenovo.pay.api;

/**
 * Result of checkApkCanPay: 1 when the payment service can pay, 0 when it can't.
 */
public interface IApkCheckResultCallback {
	void onResult(int result);
}
