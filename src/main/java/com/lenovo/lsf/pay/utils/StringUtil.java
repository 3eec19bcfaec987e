/*
 * Formatting helpers for prices kept in hundredths and for a converted amount whose rate, decimal
 * places and unit are read from stored preferences.
 */
package com.lenovo.lsf.pay.utils;

import android.text.TextUtils;

import com.lenovo.pay.mobile.utils.PreferencesHelper;

import java.util.Locale;

public final class StringUtil {
    private StringUtil() {
    }

    public static String getOrangeFontString(String str) {
        String orangeFontStr = "<Font color=\"#ff6600\">" + str + "</Font>";
        return orangeFontStr;
    }

    /**
     * Divides by 100, formats with two decimals in the default locale, then trims trailing zeros:
     * 1500 gives "15.00" then "15", 1550 gives "15.50" then "15.5", and 1505 stays "15.05". A
     * non-empty unit follows after one space.
     */
    public static String getPriceIgnoreZero(int price, String unit) {
        String ret;
        ret = String.format(Locale.getDefault(), "%2.2f", price / 100d);
        if (ret.endsWith("00")) {
            ret = ret.substring(0, ret.length() - 3);
        } else if (ret.endsWith("0")) {
            ret = ret.substring(0, ret.length() - 1);
        }

        if (!TextUtils.isEmpty(unit)) {

            ret = ret + " " + unit;
        }
        return ret;
    }

    public static String getPrice(int price, String unit) {
        String ret;
        // Always keeps two decimals, e.g. 5 gives "0.05"; the decimal separator follows the
        // default locale.
        ret = String.format(Locale.getDefault(), "%.2f", price / 100d);
        if (!TextUtils.isEmpty(unit)) {
            ret = ret + " " + unit;
        }
        return ret;
    }

    /**
     * Strips trailing zeros only when the text contains a dot, then removes a bare trailing dot:
     * "12.500" gives "12.5", "12.000" gives "12", and "100" is unchanged.
     */
    public static String getStringIgnoreZero(String balanceStr) {
        String ret;
        ret = balanceStr;
        if (!TextUtils.isEmpty(ret)) {
            if (ret.indexOf(".") != -1) {
                while (ret.endsWith("0")) {
                    ret = ret.substring(0, ret.length() - 1);
                }
                if (ret.endsWith(".")) {
                    ret = ret.substring(0, ret.length() - 1);
                }
            }
        }
        return ret;
    }

    /**
     * Divides price by the stored rate (default 10) and formats with the stored number of decimals
     * (default 1). Locale.US guarantees the dot that getStringIgnoreZero looks for: 25 gives
     * "2.5", and 30 gives "3.0" then "3". A non-numeric rate makes parseDouble throw.
     */
    public static String getAibeibi(PreferencesHelper preferenceHelper, int price) {
        String rateStr = preferenceHelper.getString("yingyongdou_rate", "10");
        double rate = Double.parseDouble(rateStr);
        String decimalStr = preferenceHelper.getString("yingyongdou_decimal", "1");
        String format = "%1." + decimalStr + "f";
        String balanceStr = String.format(Locale.US, format, price / rate);
        String balanceTemp = getStringIgnoreZero(balanceStr);
        LogUtil.e("balanceStr" + balanceTemp);
        return balanceTemp;
    }

    public static String getUnit(PreferencesHelper preferenceHelper) {
        return preferenceHelper.getString("yingyongdou_unit", "V币");
    }
}
