/*
 * BaseResponse.parseJson calls parse before it reads errorCode, so parse fills the pay-type list
 * and the fee map from the same object.
 */
package com.lenovo.pay.service.message.response;

import com.lenovo.pay.service.message.parameter.FeeInfoSchema;
import com.lenovo.pay.service.message.parameter.PayTypeSchema;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The cashier init: the pay types ("payTypes") and the fees of the app's wares ("fees", each with
 * its "waresid").
 */
public class InitResponse extends BaseResponse {
	private ArrayList<PayTypeSchema> payChannelList = new ArrayList<PayTypeSchema>();
	private Map<String, FeeInfoSchema> fees = new HashMap<String, FeeInfoSchema>();

	@Override
	protected void parse(JSONObject json) throws JSONException {
		JSONArray types = json.optJSONArray("payTypes");
		// optJSONArray gives null for a missing key, and the null test in the loop condition then
		// leaves the list empty.
		for (int i = 0; types != null && i < types.length(); i++) {
			payChannelList.add(new PayTypeSchema(types.getJSONObject(i)));
		}
		JSONArray list = json.optJSONArray("fees");
		for (int i = 0; list != null && i < list.length(); i++) {
			// getString throws when an entry lacks "waresid", which ends parseJson before
			// errorCode is read; if two entries share one ware, the later one wins.
			fees.put(list.getJSONObject(i).getString("waresid"), new FeeInfoSchema(list.getJSONObject(i)));
		}
	}

	public ArrayList<PayTypeSchema> getPayChannelList() {
		return payChannelList;
	}

	/**
	 * Returns null for a ware the init did not list.
	 */
	public FeeInfoSchema getFee(String waresid) {
		return fees.get(waresid);
	}
}
