/*
 * Receiver bound to one Activity that finishes it on any broadcast it gets. The intent is not
 * inspected, so the registration decides what triggers it.
 */
package com.lenovo.lsf.lenovoid.receiver;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Finishes its Activity on the "CLOSE_SDK_ALL_ACTIVITIES" broadcast.
 */
public class CloseSdkReceiver extends BroadcastReceiver {
    private final Activity activity;

    public CloseSdkReceiver(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // An activity that is already finishing is skipped.
        if (activity != null && !activity.isFinishing()) {
            activity.finish();
        }
    }
}
