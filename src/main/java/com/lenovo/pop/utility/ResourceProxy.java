package com.lenovo.pop.utility;

import android.content.Context;

/**
 * Resource ids looked up by their full name in the app's own package.
 */
public class ResourceProxy {

    public static int getLayout(Context context, String name) {
        return getResource(context, "layout", name);
    }

    public static int getResource(Context context, String type, String name) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getIdentifier(Context context, String type, String name) {
        return getResource(context, type, name);
    }
}
