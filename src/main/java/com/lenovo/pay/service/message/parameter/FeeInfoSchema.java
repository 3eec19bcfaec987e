package com.lenovo.pay.service.message.parameter;

import org.json.JSONObject;

/**
 * One ware's fee from the cashier init. Fee type 1 and price type 1 price the ware by the caller:
 * the caller's price times the quantity.
 */
public class FeeInfoSchema {
	private int feeType;
	private int priceType;
	private int price;
	private String waresName;

	public FeeInfoSchema() {
	}

	public FeeInfoSchema(JSONObject json) {
		feeType = json.optInt("feeType");
		priceType = json.optInt("priceType");
		price = json.optInt("price");
		waresName = json.optString("waresName", null);
	}

	public int getFeeType() {
		return feeType;
	}

	public int getPriceType() {
		return priceType;
	}

	public int getPrice() {
		return price;
	}

	public String getWaresName() {
		return waresName;
	}
}
