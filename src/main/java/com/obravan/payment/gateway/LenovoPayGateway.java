/*
 * init stores the activity, type and callback. startPay then builds a request from the order, and
 * the SDK's answer is mapped to a result code and sent back with this gateway's ID. Every
 * lifecycle hook and exit() is empty. exitWithUI shows nothing and reports onExit(true) straight
 * away.
 */
package com.obravan.payment.gateway;

import android.content.Intent;
import android.util.Log;

import com.lenovo.lsf.lenovoid.utility.Utility;
import com.lenovo.pay.api.IPayResultCallback;
import com.lenovo.pay.api.LenovoPayApi;
import com.lenovo.pay.api.PayRequest;
import com.lenovo.pay.service.PayServiceManager;
import com.obravan.app.GameActivity;
import com.obravan.app.GameApplication;
import com.obravan.app.IExitCallback;
import com.obravan.payment.IPaymentCallback;
import com.obravan.payment.IPaymentGateway;
import com.obravan.payment.OrderInfo;

import org.json.JSONObject;

/**
 * The SDK's pay cashier as an online gateway. CONFIG.APP_KEY is the app's key at the pay server;
 * the app id is the SDK's own (meta-data lenovo.open.appid). The SDK's init (LenovoGameApi.doInit,
 * run by the account provider before the gateways) starts its pay. An order is paid in fen, and the
 * cashier's result comes back as PaymentManager's: paid 1, being handled 5, cancelled 2, failed 3.
 */
public class LenovoPayGateway implements IPaymentGateway {

	public static final int ID = 1;
	private static final String TAG = "Landlord";

	private GameActivity activity;
	private int type;
	private IPaymentCallback callback;
	/**
	 * Read from manifest meta-data in init and sent as the "appid" param of every pay request.
	 */
	private String appId;

	@Override
	public boolean isPaymentGatewayAvailable(JSONObject config) {
		// optString returns "" for a missing key, so the gateway is available only when
		// CONFIG.APP_KEY is a non-empty string.
		return config.optString("APP_KEY").length() > 0;
	}

	@Override
	public void init(GameApplication application, GameActivity activity, int type, JSONObject config, IPaymentCallback callback) {
		this.activity = activity;
		this.type = type;
		this.callback = callback;
		appId = Utility.getLenovoMetaData("lenovo.open.appid", activity);
		// The key is stored on the SDK's pay service instance, not on this object, so it must be
		// set in init before startPay runs.
		PayServiceManager.getInstance().appKey = config.optString("APP_KEY");
	}

	@Override
	public int getType() {
		return type;
	}

	@Override
	public int getID() {
		return ID;
	}

	@Override
	public void startPay(final OrderInfo orderInfo) {
		PayRequest request = new PayRequest();
		request.addParam("appid", appId);
		request.addParam("waresid", orderInfo.itemId);
		request.addParam("wasename", orderInfo.itemName);
		request.addParam("exorderno", orderInfo.orderId);
		// Rounds rather than truncates, because the product is often just under a whole fen. For
		// example, 9.99 * 100 gives 998.999…, which rounds to 999, while truncating would give
		// 998.
		request.addParam("price", (int) Math.round(orderInfo.payAmount * 100));
		LenovoPayApi.pay(activity, request, new IPayResultCallback() {
			@Override
			public void onPayResult(int resultCode, String signValue, String resultInfo) {
				Log.d(TAG, "Pay Result => " + resultCode + " " + resultInfo);
				// The same orderInfo object given to startPay is handed back, so the callback can
				// match the result to the order.
				callback.onFinished(toResult(resultCode), ID, orderInfo);
			}
		});
	}

	/**
	 * Any code other than success, handling or cancel, including codes the SDK adds later, is
	 * reported as failed (3).
	 */
	private static int toResult(int resultCode) {
		switch (resultCode) {
		case LenovoPayApi.PAY_SUCCESS:
			return 1;
		case LenovoPayApi.PAY_HANDLING:
			return 5;
		case LenovoPayApi.PAY_CANCEL:
			return 2;
		default:
			return 3;
		}
	}

	@Override
	public int getPayConfirmMode() {
		return 0;
	}

	@Override
	public int checkPayCode(String payCode) {
		// This gateway does not use pay codes, so every code is answered with -1.
		return -1;
	}

	@Override
	public void exit() {
	}

	@Override
	public void exitWithUI(IExitCallback exitCallback) {
		// There is no exit dialog here; termination is requested right away.
		exitCallback.onExit(true);
	}

	@Override
	public void onPause() {
	}

	@Override
	public void onResume() {
	}

	@Override
	public void onNewIntent(Intent intent) {
	}

	@Override
	public void onAttachedToWindow() {
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	@Override
	public void onDestroy() {
	}
}
