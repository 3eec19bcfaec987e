/*
 * Reads every field with opt getters, so an answer that carries only errorCode still parses, with
 * the numbers left at 0 and the strings empty. The keys and getters keep the server's spellings,
 * such as userID, realauthName and overlimit, which MessageParams mirrors in setRealauthName and
 * setOverlimit.
 */
package com.lenovo.pay.service.message.response;

import org.json.JSONObject;

/**
 * The payer's account at the pay server (mobile_check_balance.xhtml); amounts in fen.
 */
public class UserInfoResponse extends BaseResponse {
	private String userID;
	private int vip;
	private int balance;
	/**
	 * cashBalance, cashCost and finalPrice are read as long, while balance stays an int.
	 */
	private long cashBalance;
	private long cashCost;
	private long finalPrice;
	private String realauthName;
	private String realauthId;
	private String guiding;
	private int overlimit;
	private String isVerified;
	private String realNameTip;
	/**
	 * showRealAuth and showNameId are int flags read with optInt, so an absent key means 0.
	 */
	private int showRealAuth;
	private int showNameId;
	/**
	 * MessageParams keeps this value apart from overlimit and returns it from getOverLimitStatus.
	 */
	private int rechargeCode;

	@Override
	protected void parse(JSONObject json) {
		userID = json.optString("userID");
		vip = json.optInt("vip");
		balance = json.optInt("balance");
		cashBalance = json.optLong("cashBalance");
		cashCost = json.optLong("cashCost");
		finalPrice = json.optLong("finalPrice");
		realauthName = json.optString("realauthName");
		realauthId = json.optString("realauthId");
		guiding = json.optString("guiding");
		overlimit = json.optInt("overlimit");
		isVerified = json.optString("isVerified");
		realNameTip = json.optString("realNameTip");
		showRealAuth = json.optInt("showRealAuth");
		showNameId = json.optInt("showNameId");
		rechargeCode = json.optInt("rechargeCode");
	}

	public String getUserID() {
		return userID;
	}

	public int getVip() {
		return vip;
	}

	public int getBalance() {
		return balance;
	}

	public long getCashBalance() {
		return cashBalance;
	}

	public long getCashCost() {
		return cashCost;
	}

	public long getFinalPrice() {
		return finalPrice;
	}

	public String getRealauthName() {
		return realauthName;
	}

	public String getRealauthId() {
		return realauthId;
	}

	public String getGuiding() {
		return guiding;
	}

	public int getOverlimit() {
		return overlimit;
	}

	public String getIsVerified() {
		return isVerified;
	}

	public String getRealNameTip() {
		return realNameTip;
	}

	public int getShowRealAuth() {
		return showRealAuth;
	}

	public int getShowNameId() {
		return showNameId;
	}

	public int getRechargeCode() {
		return rechargeCode;
	}
}
