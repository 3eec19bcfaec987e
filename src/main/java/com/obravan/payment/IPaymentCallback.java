/*
 * Gateways report each finished order here, with the result code and their own gateway id.
 */
package com.obravan.payment;

public interface IPaymentCallback {

	void onFinished(int result, int gatewayId, OrderInfo orderInfo);
}
