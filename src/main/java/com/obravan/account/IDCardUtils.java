package com.obravan.account;

import java.util.Calendar;

/**
 * Checks an 18-character resident identity number: 17 digits and a check character (0-9 or X),
 * a real birth date (yyyyMMdd at positions 7-14, not in the future) and the ISO 7064 MOD 11-2
 * checksum. isCorrect() returns 0 when the number is valid.
 */
public class IDCardUtils {

	public static final int CORRECT = 0;
	public static final int ERROR_FORMAT = 1;
	public static final int ERROR_BIRTHDAY = 2;
	public static final int ERROR_CHECKSUM = 3;

	private static final int[] WEIGHTS = { 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2 };
	private static final char[] CHECK_CODES = { '1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2' };

	private final String idNo;

	public IDCardUtils(String idNo) {
		this.idNo = idNo == null ? "" : idNo.trim().toUpperCase();
	}

	public int isCorrect() {
		if (!idNo.matches("\\d{17}[\\dX]")) {
			return ERROR_FORMAT;
		}
		if (!isValidBirthday(idNo.substring(6, 14))) {
			return ERROR_BIRTHDAY;
		}
		int sum = 0;
		for (int i = 0; i < 17; i++) {
			sum += (idNo.charAt(i) - '0') * WEIGHTS[i];
		}
		if (CHECK_CODES[sum % 11] != idNo.charAt(17)) {
			return ERROR_CHECKSUM;
		}
		return CORRECT;
	}

	private static boolean isValidBirthday(String date) {
		int year = Integer.parseInt(date.substring(0, 4));
		int month = Integer.parseInt(date.substring(4, 6));
		int day = Integer.parseInt(date.substring(6, 8));
		if (year < 1900 || month < 1 || month > 12 || day < 1) {
			return false;
		}
		Calendar birthday = Calendar.getInstance();
		birthday.clear();
		birthday.set(year, month - 1, 1);
		if (day > birthday.getActualMaximum(Calendar.DAY_OF_MONTH)) {
			return false;
		}
		birthday.set(Calendar.DAY_OF_MONTH, day);
		return !birthday.after(Calendar.getInstance());
	}

	/**
	 * A name of 2 to 30 Chinese characters; names of several parts are joined with a middle dot,
	 * e.g. "买买提·吐尔逊".
	 */
	public static boolean isValidName(String name) {
		if (name == null || name.length() < 2 || name.length() > 30) {
			return false;
		}
		return name.matches("[\\u4e00-\\u9fa5]+([·•][\\u4e00-\\u9fa5]+)*");
	}
}
