/*
 * onResume packs the app, session, order and shortfall into a JSON string and starts the charge
 * screen for a result; onChargeResult later inspects the text that screen gives back.
 */
package com.lenovo.pay.service.task;

import android.content.Intent;

import com.lenovo.lsf.pay.utils.LogUtil;
import com.lenovo.pay.mobile.activity.PayController;
import com.lenovo.pay.service.message.parameter.MessageParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The cashier's way to the V-coin charge screen and back: the charge asked for is what the order
 * lacks, and a finished charge reloads the balance.
 */
public class PayRequester {
	private static final String CHARGE_SCREEN = "com.lenovo.lsf.pay.ui.VBTypeChooseActivity";
	/**
	 * The request code under which the charge screen's result returns to the controller's
	 * activity.
	 */
	private static final int REQUEST_CHARGE = 3;
	private final PayController controller;

	public PayRequester(PayController controller) {
		this.controller = controller;
	}

	public void onResume() {
		MessageParams user = MessageParams.getInstance();
		JSONObject params = new JSONObject();
		try {
			params.put("appId", controller.getAppId());
			params.put("appKey", controller.getCpPrivateKey());
			params.put("st", user.getSt());
			// Example: finalPrice 1000, balance 300 and cashBalance 200 ask for a charge of 500;
			// once the two balances reach the price, max keeps the value at 0.
			params.put("needCharge", Math.max(0, controller.finalPrice - user.balance - user.cashBalance));
			params.put("orderDesc", controller.getWareName());
			params.put("accountName", user.getUserName());
			params.put("cpOrderId", controller.getExOrderNo());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Intent intent = new Intent();
		// An explicit intent to a class in the hosting app's own package.
		intent.setClassName(controller.activity.getPackageName(), CHARGE_SCREEN);
		intent.putExtra("charge_from_game_sdk_new", true);
		intent.putExtra("charge_params", params.toString());
		intent.putExtra("current_account", user.getUserName());
		controller.activity.startActivityForResult(intent, REQUEST_CHARGE);
	}

	/**
	 * chargeResult is the charge screen's {"status":1,"balance":N}.
	 */
	public void onChargeResult(String chargeResult) {
		try {
			// Only status 1 clears the cashier callback. Any other status, or none, which optInt
			// reads as 0, changes nothing, and text that is not a JSON object lands in the catch
			// and is only logged.
			if (new JSONObject(chargeResult).optInt("status") == 1) {
				controller.setCashierCallback(null);
			}
		} catch (Exception e) {
			LogUtil.e("PayRequester", "charge result: " + chargeResult);
		}
	}
}
