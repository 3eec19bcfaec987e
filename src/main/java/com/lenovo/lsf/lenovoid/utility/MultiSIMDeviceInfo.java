/*
 * Per-process singleton that reads subscriber id, device id and SIM state for a given SIM slot
 * through android.provider.MultiSIMUtils, reached by reflection. The helper object comes from the
 * static getDefault(Context) when the first instance is built. If the class or method cannot be
 * reached, the field stays null and every getter falls back to null or SIM_STATE_ABSENT, so
 * callers never see a reflection exception.
 */
package com.lenovo.lsf.lenovoid.utility;

import android.content.Context;
import android.telephony.TelephonyManager;

public class MultiSIMDeviceInfo {

    private Object multiSIMUtils;

    private MultiSIMDeviceInfo(Context context) {
        // ReflectUtils.invokeClass returns null when the class or method is missing or the call
        // fails, which leaves multiSIMUtils null.
        multiSIMUtils = ReflectUtils.invokeClass(KEY_INVOCK_CLASS,
                KEY_INVOCK_INIT_METHOD, new Class[] { Context.class }, context);
    }

    private static MultiSIMDeviceInfo instance;

    /**
     * Only the context passed on the first call is used; later contexts are ignored.
     */
    public static synchronized MultiSIMDeviceInfo getInstance(Context context) {
        if (instance == null) {
            instance = new MultiSIMDeviceInfo(context);
        }
        return instance;
    }

    private static final String KEY_INVOCK_CLASS = "android.provider.MultiSIMUtils";
    private static final String KEY_INVOCK_INIT_METHOD = "getDefault";

    public String getSubscriberIdlocal(int simid) {
        Object subid = invokeMethod("getSubscriberId", simid);
        if (subid != null) {
            return (String) subid;
        } else {
            return null;
        }
    }

    public String getDeviceIdlocal(int simid) {
        Object devid = invokeMethod("getDeviceId", simid);
        if (devid != null) {
            return (String) devid;
        } else {
            return null;
        }
    }

    public int getSimStatelocal(int simid) {
        Object simState = invokeMethod("getSimState", simid);
        if (simState != null) {
            // The reflected getSimState result comes back boxed and is unboxed here.
            return (Integer) simState;
        } else {
            return TelephonyManager.SIM_STATE_ABSENT;
        }
    }

    /**
     * simid is boxed into the varargs array and matched against the int.class parameter type, so
     * the target must take a primitive int.
     */
    private Object invokeMethod(String methodName, int simid) {
        if (multiSIMUtils != null) {
            try {
                return ReflectUtils.invoke(multiSIMUtils, methodName,
                        new Class[] { int.class }, simid);
            } catch (Exception e) {
                return null;
            }
        } else {
            return null;
        }
    }
}
