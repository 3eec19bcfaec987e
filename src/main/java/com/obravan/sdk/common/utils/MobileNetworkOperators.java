/*
 * Keeps an application context from init and maps the SIM's operator code to a small carrier
 * number on each call. Nothing is cached, so a SIM change shows up on the next call. Calls made
 * before init return the unknown value.
 */
package com.obravan.sdk.common.utils;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

/**
 * Tells the SIM's carrier from its MCC+MNC. The number picks the payment config key "c" + n:
 * 0 unknown or no SIM, 1 China Mobile, 2 China Unicom, 3 China Telecom.
 */
public class MobileNetworkOperators {
    private static final String TAG = "Landlord";

    private static final int UNKNOWN = 0;
    private static final int CHINA_MOBILE = 1;
    private static final int CHINA_UNICOM = 2;
    private static final int CHINA_TELECOM = 3;

    /**
     * Static and set by init, so the context it holds lives as long as the process.
     */
    private static Context _context;

    public static void init(Context context) {
        _context = context;
        Log.d(TAG, "Carrier => " + getCurrentCarrier());
    }

    public static int getCurrentCarrier() {
        if (_context == null) {
            return UNKNOWN;
        }
        String operator = null;
        try {
            TelephonyManager tm = (TelephonyManager) _context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                operator = tm.getSimOperator();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Covers a missing telephony service, a failed lookup, and a device with no SIM, where the
        // operator string is empty.
        if (TextUtils.isEmpty(operator)) {
            return UNKNOWN;
        }
        // An operator code that is not in these lists falls through to UNKNOWN.
        if (operator.equals("46000") || operator.equals("46002") || operator.equals("46004")
                || operator.equals("46007") || operator.equals("46008")) {
            return CHINA_MOBILE;
        }
        if (operator.equals("46001") || operator.equals("46006") || operator.equals("46009")) {
            return CHINA_UNICOM;
        }
        if (operator.equals("46003") || operator.equals("46005") || operator.equals("46011")) {
            return CHINA_TELECOM;
        }
        return UNKNOWN;
    }
}
