/*
 * Turns resource names into ids at run time, so the SDK's layouts, ids and styles resolve in
 * whatever app package it is built into. Each typed method fixes the resource type and passes the
 * work to getResource.
 */
package com.lenovo.pay.mobile.utils;

import android.content.Context;

/**
 * Resource ids of the pay SDK looked up by name in the app's own package.
 */
public class ResourceProxy {

	/**
	 * A private constructor, because every member is static.
	 */
	private ResourceProxy() {
	}

	/**
	 * getIdentifier returns 0 when the package has no resource of that type and name, so callers
	 * get 0 rather than an exception.
	 */
	public static int getResource(Context context, String type, String name) {
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	public static int getAnim(Context context, String name) {
		return getResource(context, "anim", name);
	}

	public static int getString(Context context, String name) {
		return getResource(context, "string", name);
	}

	public static int getLayout(Context context, String name) {
		return getResource(context, "layout", name);
	}

	public static int getId(Context context, String name) {
		return getResource(context, "id", name);
	}

	public static int getDrawable(Context context, String name) {
		return getResource(context, "drawable", name);
	}

	public static int getStyle(Context context, String name) {
		return getResource(context, "style", name);
	}

	public static int getColor(Context context, String name) {
		return getResource(context, "color", name);
	}

	public static int getRaw(Context context, String name) {
		return getResource(context, "raw", name);
	}
}
