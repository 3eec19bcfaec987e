/*
 * Holds one process-wide payer record reached through getInstance. Each setter stores its argument
 * as given, with no checks. Some fields can be written under more than one setter name, so the
 * last call of any of them wins.
 */
package com.lenovo.pay.service.message.parameter;

/**
 * The current payer as the cashier knows it: session, account and the balance check's answer.
 * The real-name setters stand under both spellings the callers use.
 */
public class MessageParams {
	/**
	 * Created eagerly when the class loads, so getInstance never returns null and every caller
	 * shares the same object for the life of the process.
	 */
	private static MessageParams instance = new MessageParams();

	public String lenovoId;
	public String userId;
	/**
	 * balance and cashBalance are public and read directly: PayRequester subtracts both from the
	 * order's final price to get the charge still needed, so they must share that price's unit.
	 */
	public int balance;
	public int cashBalance;
	/**
	 * The session string; PayRequester passes it to the charge screen as "st".
	 */
	private String st;
	private String userName;
	private String appId;
	private int vip;
	private int cashCost;
	private int finalPrice;
	private String realAuthName;
	private String realAuthId;
	private String guiding;
	private int overLimit;
	private String isVerified;
	private String realNameTip;
	private int showRealAuth;
	private int showNameId;
	/**
	 * Read back by getOverLimitStatus, not by getOverLimit, which returns overLimit instead.
	 */
	private int rechargeCode;

	public static MessageParams getInstance() {
		return instance;
	}

	public String getSt() {
		return st;
	}

	public void setSt(String st) {
		this.st = st;
	}

	public void setLenovoId(String lenovoId) {
		this.lenovoId = lenovoId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	/** The realm the payer's session is fetched for: the app's id. */
	public String getRealm() {
		return appId;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setVip(int vip) {
		this.vip = vip;
	}

	public void setBalance(int balance) {
		this.balance = balance;
	}

	public void setCashBalance(int cashBalance) {
		this.cashBalance = cashBalance;
	}

	public void setCashCost(int cashCost) {
		this.cashCost = cashCost;
	}

	public void setFinalPrice(int finalPrice) {
		this.finalPrice = finalPrice;
	}

	public void setRealauthName(String name) {
		this.realAuthName = name;
	}

	public void setRealAuthName(String name) {
		this.realAuthName = name;
	}

	public void setRealauthId(String id) {
		this.realAuthId = id;
	}

	public void setRealAuthId(String id) {
		this.realAuthId = id;
	}

	public String getGuiding() {
		return guiding;
	}

	public void setGuiding(String guiding) {
		this.guiding = guiding;
	}

	public int getOverLimit() {
		return overLimit;
	}

	/**
	 * Spelled with a lower-case l, yet it sets the same field that getOverLimit reads.
	 */
	public void setOverlimit(int overLimit) {
		this.overLimit = overLimit;
	}

	public String getIsVerified() {
		return isVerified;
	}

	public void setIsVerified(String isVerified) {
		this.isVerified = isVerified;
	}

	public String getRealNameTip() {
		return realNameTip;
	}

	public void setRealNameTip(String realNameTip) {
		this.realNameTip = realNameTip;
	}

	public void setShowRealAuth(int showRealAuth) {
		this.showRealAuth = showRealAuth;
	}

	/**
	 * Does the same store as setShowRealAuth; setRealAuthVisible below does it a third time.
	 */
	public void updateShowRealAuth(int showRealAuth) {
		this.showRealAuth = showRealAuth;
	}

	public void setRealAuthVisible(int showRealAuth) {
		this.showRealAuth = showRealAuth;
	}

	public int getShowNameId() {
		return showNameId;
	}

	public void setShowNameId(int showNameId) {
		this.showNameId = showNameId;
	}

	public void setRechargeCode(int rechargeCode) {
		this.rechargeCode = rechargeCode;
	}

	/** The recharge code of the last balance check: 0 when the payer may charge. */
	public int getOverLimitStatus() {
		return rechargeCode;
	}
}
