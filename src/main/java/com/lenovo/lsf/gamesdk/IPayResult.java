package com.lenovo.lsf.gamesdk;

import com.lenovo.pay.api.IPayResultCallback;

/**
 * 支付结果回调: onPayResult(resultCode, signValue, resultInfo), resultCode one of
 * LenovoGameApi.PAY_SUCCESS, PAY_FAIL, PAY_CANCEL, PAY_HANDLING.
 */
public interface IPayResult extends IPayResultCallback {
}
