/*
 * Formats amounts and strings for display. Prices in cents become decimal text without trailing
 * zeros, decimal strings lose their trailing zeros, and text can be wrapped in an orange HTML font
 * tag.
 */
package com.lenovo.pay.mobile.utils;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import java.util.Locale;

@SuppressLint("DefaultLocale")
public final class StringUtil {
    public static String getPriceIgnoreZero(int price, String priceUnit) {
        // Converts cents to two decimals in the default locale: 1250 gives "12.50", 1200 gives
        // "12.00" and 5 gives "0.05".
        String sureYuan = String
                .format(Locale.getDefault(), "%2.2f", price * 1.0 / 100);
        // Dropping three characters removes the separator and both zeros, so "12.00" becomes "12".
        // "12.50" loses only one zero and becomes "12.5".
        if (sureYuan.endsWith("00")) {
            sureYuan = sureYuan.substring(0, sureYuan.length() - 3);
        } else if (sureYuan.endsWith("0")) {
            sureYuan = sureYuan.substring(0, sureYuan.length() - 1);
        }
        if (!TextUtils.isEmpty(priceUnit)) {
            sureYuan += " " + priceUnit;
        }
        return sureYuan;
    }

    public static String getStringIgnoreZero(String value) {

        // Only strings containing a dot are trimmed, so "100" keeps its zeros while "12.500"
        // becomes "12.5" and "12.00" becomes "12". Null or empty input comes back unchanged.
        if (!TextUtils.isEmpty(value) && value.indexOf(".") != -1) {
            while (value.endsWith("0")) {
                value = value.substring(0, value.length() - 1);
            }
            if (value.endsWith(".")) {
                value = value.substring(0, value.length() - 1);
            }
        }
        return value;
    }
    /**
     * Puts the content between the tags as given, so "5" becomes <Font color="#ff6600">5</Font>.
     */
    public static String getOrangeFontString(String content)
    {
     StringBuffer stringBuffer=new StringBuffer();
        stringBuffer.append("<Font color=\"");
        stringBuffer.append("#ff6600");
        stringBuffer.append("\">");
        stringBuffer.append(content);
        stringBuffer.append("</Font>");
        return stringBuffer.toString();
    }

    private StringUtil() {

    }
}
