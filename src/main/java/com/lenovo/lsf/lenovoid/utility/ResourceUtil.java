/*
 * Shortcuts for drawable, string, dimen and id resources, looked up by full name through
 * ResourceProxy.getResource with no prefix added; a name that is not found gives 0.
 */
package com.lenovo.lsf.lenovoid.utility;

import android.content.Context;

public class ResourceUtil {

    public static int getDrawableId(Context context, String name) {
        return ResourceProxy.getResource(context, "drawable", name);
    }

    public static int getStringId(Context context, String name) {
        return ResourceProxy.getResource(context, "string", name);
    }

    public static int getDimenId(Context context, String name) {
        return ResourceProxy.getResource(context, "dimen", name);
    }

    public static int getId(Context context, String name) {
        return ResourceProxy.getResource(context, "id", name);
    }
}
