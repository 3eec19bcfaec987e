/*
 * A mutable order record passed to a gateway's startPay and returned unchanged through
 * IPaymentCallback.onFinished.
 */
package com.obravan.payment;

import com.obravan.web.jsbridge.JSCallbackHandler;

public class OrderInfo {

	public boolean isFastPay = false;
	public boolean isSinglePlayerOrder = false;
	public boolean isWebOrder = false;

	public String orderId;
	public String uidStr;
	public String sdkUID;
	public String unameStr;
	public String itemName;
	public String itemId;
	public String token;

	/**
	 * LenovoPayGateway multiplies this by 100 and rounds it to get fen, so 6.0 becomes 600.
	 */
	public double payAmount;
	/** explicit gateway id, 0 or less lets PaymentManager choose */
	public int gwId;

	public JSCallbackHandler webPaymentCallback;
}
