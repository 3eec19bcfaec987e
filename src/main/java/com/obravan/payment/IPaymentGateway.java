package com.obravan.payment;

import android.content.Intent;

import com.obravan.app.GameActivity;
import com.obravan.app.GameApplication;
import com.obravan.app.IExitCallback;

import org.json.JSONObject;

/**
 * A payment channel, created by PaymentManager from PAYMENT.GATEWAY[].CLASS. It reports each order
 * with callback.onFinished(result, getID(), order): 1 or 5 paid, 2 cancelled, 3 failed, 4 session
 * expired, -3 passed to Lua as "-3".
 */
public interface IPaymentGateway {

	boolean isPaymentGatewayAvailable(JSONObject config);

	void init(GameApplication application, GameActivity activity, int type, JSONObject config, IPaymentCallback callback);

	/** 1 = SMS, 2 = online */
	int getType();

	int getID();

	void startPay(OrderInfo orderInfo);

	int getPayConfirmMode();

	int checkPayCode(String payCode);

	void exit();

	void exitWithUI(IExitCallback exitCallback);

	void onPause();

	void onResume();

	void onNewIntent(Intent intent);

	void onAttachedToWindow();

	void onActivityResult(int requestCode, int resultCode, Intent data);

	void onDestroy();
}
