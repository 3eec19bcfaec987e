/*
 * Each call writes one debug log line and sends one analytics event. Both are built from the same
 * order, gateway and channel values. The analytics part does nothing until AnalyticsManager has an
 * active provider.
 */
package com.obravan.payment;

import android.util.Log;

import com.obravan.app.GameActivity;
import com.obravan.plugins.analytics.AnalyticsManager;

import org.json.JSONObject;

/**
 * Logs the start and the end of each payment and reports both as analytics events "pay_start" and
 * "pay_end". The end outcome is 0 paid, 1 cancelled, 2 failed.
 */
public class PaymentLogger {

	private static final String TAG = "Landlord";

	public static void logPayStart(GameActivity activity, OrderInfo orderInfo, String channelId, int gatewayId) {
		Log.d(TAG, "Pay Start => order " + orderInfo.orderId + " item " + orderInfo.itemId + " amount " + orderInfo.payAmount
				+ " gateway " + gatewayId + " channel " + channelId);
		AnalyticsManager.getInstance().onEvent(activity, "pay_start", toParams(orderInfo, channelId, gatewayId, -1));
	}

	/**
	 * Here gatewayId comes before channelId, the reverse of logPayStart's argument order, so
	 * swapped arguments compile without error.
	 */
	public static void logPayEnd(GameActivity activity, OrderInfo orderInfo, int gatewayId, String channelId, int outcome) {
		Log.d(TAG, "Pay End => order " + orderInfo.orderId + " item " + orderInfo.itemId + " amount " + orderInfo.payAmount
				+ " gateway " + gatewayId + " channel " + channelId + " outcome " + outcome);
		AnalyticsManager.getInstance().onEvent(activity, "pay_end", toParams(orderInfo, channelId, gatewayId, outcome));
	}

	/**
	 * Serializes the event fields to a JSON string. A negative outcome marks a start event and is
	 * left out, so pay_start has no outcome key while pay_end with outcome 0 has "outcome":0. A
	 * null orderId or channel leaves that key out, because JSONObject.put with a null value
	 * removes the key.
	 */
	private static String toParams(OrderInfo orderInfo, String channelId, int gatewayId, int outcome) {
		JSONObject params = new JSONObject();
		try {
			params.put("order_id", orderInfo.orderId);
			params.put("item_id", orderInfo.itemId);
			params.put("amount", orderInfo.payAmount);
			params.put("gateway", gatewayId);
			params.put("channel", channelId);
			if (outcome >= 0) {
				params.put("outcome", outcome);
			}
		} catch (Exception e) {
			// JSONObject.put throws for a NaN or infinite payAmount. In that case the fields put
			// before it stay in the string and the later ones are missing.
			e.printStackTrace();
		}
		return params.toString();
	}
}
