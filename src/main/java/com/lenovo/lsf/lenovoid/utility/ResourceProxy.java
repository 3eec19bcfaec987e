package com.lenovo.lsf.lenovoid.utility;

import android.content.Context;

/**
 * Resource ids looked up by name in the app's own package.
 */
public class ResourceProxy {
    private static final String PREFIX = "com_lenovo_lsf_";

    /**
     * The name is used as given, e.g. ("string", "com_lenovo_lsf_error_uss_0101").
     */
    public static int getResource(Context context, String type, String name) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    /**
     * Names of types other than "id" get the "com_lenovo_lsf_" prefix, so ("layout",
     * "activity_startgame") finds "com_lenovo_lsf_activity_startgame".
     */
    public static int getIdentifier(Context context, String type, String name) {
        String resName = "id".equals(type) ? name : PREFIX + name;
        return getResource(context, type, resName);
    }
}
