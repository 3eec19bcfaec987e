package com.lenovo.pay.api;

/**
 * The game's pay result: LenovoPayApi.PAY_SUCCESS, PAY_FAIL, PAY_CANCEL or PAY_HANDLING.
 */
public interface IPayResultCallback {
	void onPayResult(int resultCode, String signValue, String resultInfo);
}
