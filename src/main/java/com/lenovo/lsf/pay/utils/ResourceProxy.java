/*
 * Every helper passes a resource type and the bare name to getResource.
 */
package com.lenovo.lsf.pay.utils;

import android.content.Context;

/**
 * Resource ids looked up by their full name in the app's own package.
 */
public class ResourceProxy {

    public static int getResource(Context context, String type, String name) {
        // Android's getIdentifier returns 0 when no such resource exists, so callers get 0 for a
        // wrong name; layout(context, "x") finds R.layout.x of the app's package.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int layout(Context context, String name) {
        return getResource(context, "layout", name);
    }

    public static int id(Context context, String name) {
        return getResource(context, "id", name);
    }

    public static int string(Context context, String name) {
        return getResource(context, "string", name);
    }

    public static int drawable(Context context, String name) {
        return getResource(context, "drawable", name);
    }

    public static int color(Context context, String name) {
        return getResource(context, "color", name);
    }
}
