/*
 * Static helpers that probe the phone's SIM and telephony state, mostly through reflection, so
 * that absent methods fail quietly instead of crashing. getIMSI walks a chain of subscriber-ID
 * lookups. Each lookup goes through the private getTelephonyManagerInvoke overloads, which first
 * check getMethodDeclaration. isSimReady builds on getIMSI for slots 0 and 1 and, failing that, on
 * a multi-SIM helper loaded by reflection. getSimString picks an operator string from a comma list
 * or from an IMSI prefix. Lookups swallow exceptions and report failure as null, empty or false.
 */
package com.lenovo.lsf.pay.utils;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.lenovo.lsf.lenovoid.utility.ReflectUtils;

import java.lang.reflect.Method;

public class SMSUtility {
    private SMSUtility() {
    }

    private static final String TAG = "SMSUtility";
    public static final String SMS_ACTION = "SMS_SEND_ACTION";
    private static final String KEY_INVOCK_CLASS = "android.provider.MultiSIMUtils";
    private static final String KEY_INVOCK_INIT_METHOD = "getDefault";

    private static final int REQUEST_CODE = 1;

    /**
     * Reads the system airplane-mode flag with 0 as the default, so a missing setting or a thrown
     * exception both give false; any nonzero value counts as on.
     */
    public static boolean isAirplaneModeOn(Context context) {
        int mode = 0;
        try {
            mode = Settings.System.getInt(context.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return (mode != 0);
    }

    /**
     * Tries four lookups in order and stops at the first non-empty result: getSubscriberId(int),
     * getSubscriberIdGemini(int), getSubscriberId(long), then the no-argument getSubscriberId. The
     * result is null or empty only when all four fail.
     */
    public static String getIMSI(final Context context, final int which) {
        TelephonyManager telephonyManager;
        String simSubscriberId = null;
        telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        try {
            simSubscriberId = (String) getTelephonyManagerInvoke(telephonyManager, "getSubscriberId", which);
        } catch (Exception e) {
        }

        if (simSubscriberId == null || simSubscriberId.length() == 0) {
            try {
                simSubscriberId = (String) getTelephonyManagerInvoke(telephonyManager, "getSubscriberIdGemini",
                        which);
            } catch (Exception e) {
            }

        }

        if (simSubscriberId == null || simSubscriberId.length() == 0) {
            try {
                // The long overload is tried on its own because getMethod matches exact parameter
                // types, so a method taking long is never found through the int variant.
                simSubscriberId = (String) getTelephonyManagerInvoke(telephonyManager, "getSubscriberId", (long) which);
            } catch (Exception e) {
            }
        }
        if (simSubscriberId == null || simSubscriberId.length() == 0) {
            try {
                // This last fallback ignores which, so for slot 1 it returns the default
                // subscription's ID.
                simSubscriberId = telephonyManager.getSubscriberId();
            } catch (Exception e) {
            }
        }
        return simSubscriberId;
    }

    /**
     * 判断sim卡是否有效
     *
     * @param mContext
     * @return true:有效 false:无效
     */
    public static boolean isSimReady(final Context mContext) {
        TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        int state = 0;
        try {
            // If getSimState is absent or throws, state stays 0, which is not SIM_STATE_READY, and
            // the fallbacks below run.
            if (ReflectUtils.hasMethod(tm.getClass(), "getSimState"))
                state = (Integer) tm.getClass().getMethod("getSimState").invoke(tm);
        } catch (Exception e) {
        }
        if (state != TelephonyManager.SIM_STATE_READY) {
            // A non-empty subscriber ID in either slot counts as a usable SIM and returns true
            // without touching the multi-SIM helper.
            String imsi0 = getIMSI(mContext, 0);
            String imsi1 = getIMSI(mContext, 1);
            if (TextUtils.isEmpty(imsi0) && TextUtils.isEmpty(imsi1)) {
                // The helper is obtained only when both IMSIs are empty, through its static
                // getDefault(Context); a null helper ends in false.
                Object mSimManager = ReflectUtils.invokeClass(KEY_INVOCK_CLASS, KEY_INVOCK_INIT_METHOD,
                        new Class<?>[]{Context.class}, mContext);
                if (mSimManager != null) {
                    try {
                        // States default to -1 when the helper returns null, so that slot can
                        // never match SIM_STATE_READY.
                        int simState0 = -1;
                        Object simState0Obj = ReflectUtils.invoke(mSimManager, "getSimState", new Class<?>[]{int.class}, 0);
                        if (simState0Obj != null) {
                            simState0 = (Integer) simState0Obj;
                        }
                        int simState1 = -1;
                        Object simState1Obj = ReflectUtils.invoke(mSimManager, "getSimState", new Class<?>[]{int.class}, 1);
                        if (simState1Obj != null) {
                            simState1 = (Integer) simState1Obj;
                        }
                        LogUtil.i(TAG, "SimState:::::" + simState0 + "------" + simState1);
                        // Slot 0 has priority: if it is ready but its subscriber ID is empty, slot
                        // 1 is not checked and the method returns false.
                        if (simState0 == TelephonyManager.SIM_STATE_READY) {
                            String imei0 = (String) ReflectUtils.invoke(mSimManager, "getSubscriberId",
                                    new Class<?>[]{int.class}, 0);
                            if (!TextUtils.isEmpty(imei0)) {
                                LogUtil.i(TAG, "imei1----->" + imei0);
                                return true;
                            }
                        } else if (simState1 == TelephonyManager.SIM_STATE_READY) {
                            String imei1 = (String) ReflectUtils.invoke(mSimManager, "getSubscriberId",
                                    new Class<?>[]{int.class}, 1);
                            if (imei1 != null && !imei1.equals("")) {
                                LogUtil.i(TAG, "imei2----->" + imei1);
                                return true;
                            }
                        }
                    } catch (Exception e) {
                    }
                }
            } else {
                return true;
            }
            return false;
        } else {
            return true;
        }
    }

    /**
     * With simStr blank, the first five characters of imsiStr are used, but only when imsiStr is
     * longer than five characters, so a five-character IMSI gives null. A simStr without commas is
     * returned unchanged.
     */
    public static String getSimString(final String imsiStr, final String simStr) {
        LogUtil.d(TAG, "getSimString  sim  ======= " + simStr);
        if (null == simStr || simStr.trim().length() <= 0) {
            if (null != imsiStr && imsiStr.length() > 5) {
                return imsiStr.substring(0, 5);
            } else
                return null;
        } else {
            if (!simStr.contains(",")) {
                return simStr;
            }

            // In a comma list, the first of the first two entries that contains 46 wins; for
            // example "a,b46" gives "b46". If neither entry matches, the result is null.
            String[] sim = simStr.split(",");
            if (sim.length > 0) {
                if (sim[0].contains("46")) {
                    return sim[0];
                } else if (sim.length > 1 && sim[1].contains("46")) {
                    return sim[1];
                }
            } else if (null != imsiStr && imsiStr.length() > 5) {
                return imsiStr.substring(0, 5);
            }
        }
        return null;
    }

    /**
     * getMethodDeclaration only checks that a method of that name exists in any overload. The
     * exact int signature is then looked up on the runtime class, and a missing signature or an
     * invocation error returns null.
     */
    private static Object getTelephonyManagerInvoke(TelephonyManager tm, String methodName, int paramValue) {
        try {
            if (getMethodDeclaration(TelephonyManager.class, methodName))
                return tm.getClass().getMethod(methodName, int.class).invoke(tm, paramValue);
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Same as the int overload, but looks up a long parameter and passes the boxed long to invoke.
     */
    private static Object getTelephonyManagerInvoke(TelephonyManager tm, String methodName, long paramValue) {
        try {
            if (getMethodDeclaration(TelephonyManager.class, methodName))
                return tm.getClass().getMethod(methodName, long.class).invoke(tm, paramValue);
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Matches declared methods of the given class by name only, ignoring parameters and
     * visibility; inherited methods are not seen, and an exception gives false.
     */
    private static boolean getMethodDeclaration(Class<?> c, String methodName) {
        try {
            Method[] ms = c.getDeclaredMethods();
            for (Method m : ms) {
                if (methodName.equals(m.getName())) {
                    return true;
                }
            }
        } catch (Exception e) {
        }
        return false;
    }

    public static void deleteLenovoSMS(Context context, String number) {
    }
}
