package com.lenovo.pop.utility;

import android.content.Context;
import android.widget.Toast;

/**
 * Toasts shown through the application context, so they outlive the Activity that asks.
 */
public class ToastUtils {

    public static Toast makeText(Context context, CharSequence text, int duration) {
        return Toast.makeText(context.getApplicationContext(), text, duration);
    }

    public static Toast makeText(Context context, int resId, int duration) {
        return Toast.makeText(context.getApplicationContext(), resId, duration);
    }
}
