package com.lenovo.pay.service.message.parameter;

import org.json.JSONObject;

/**
 * A pay type of the cashier: type 0 is the default V-coin pay; point is the percent of the price
 * charged.
 */
public class PayTypeSchema {
	private int type;
	private int point;

	public PayTypeSchema(JSONObject json) {
		type = json.optInt("type");
		point = json.optInt("point");
	}

	public int getType() {
		return type;
	}

	public int getPoint() {
		return point;
	}
}
