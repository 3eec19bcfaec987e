package com.lenovo.lsf.push.common;

import android.content.Context;

public class ResourceUtil {

    /**
     * The id of the named resource in the given package, 0 when there is none.
     */
    public static int getIdentifier(Context context, String packageName, String type, String name) {
        return context.getResources().getIdentifier(name, type, packageName);
    }
}
