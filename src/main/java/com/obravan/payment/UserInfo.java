/*
 * An immutable snapshot of a player's stats, set once in the constructor and read through getters.
 * ConfigUtils turns each field into a form field: uid, exp, pay, reg_days, login_days and rounds.
 */
package com.obravan.payment;

public class UserInfo {

	private final int memberId;
	private final int exp;
	/**
	 * This is the only float field. String.valueOf turns it into text such as "6.0", not "6".
	 */
	private final float payAmount;
	private final int registerDays;
	private final int loginDays;
	private final int rounds;

	public UserInfo(int memberId, int exp, float payAmount, int registerDays, int loginDays, int rounds) {
		this.memberId = memberId;
		this.exp = exp;
		this.payAmount = payAmount;
		this.registerDays = registerDays;
		this.loginDays = loginDays;
		this.rounds = rounds;
	}

	public int getMemberId() {
		return memberId;
	}

	public int getExp() {
		return exp;
	}

	public float getPayAmount() {
		return payAmount;
	}

	public int getRegisterDays() {
		return registerDays;
	}

	public int getLoginDays() {
		return loginDays;
	}

	public int getRounds() {
		return rounds;
	}
}
