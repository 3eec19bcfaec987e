/*
 * Writes push log lines to logcat under the tag PushLog, each prefixed with where it came from.
 */
package com.lenovo.lsf.push.log;

import android.content.Context;
import android.util.Log;

public class PushLog {
    private static final String TAG = "PushLog";

    public static void info(Context context, String where, String message) {
        // The line reads like "PopupView.onClick: ok, message=…".
        Log.i(TAG, where + ": " + message);
    }

    public static void error(Context context, String where, String message) {
        Log.e(TAG, where + ": " + message);
    }
}
