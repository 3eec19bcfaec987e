/*
 * Broadcast receiver bound to one direct-pay activity; every broadcast routed to it finishes that
 * activity, and the intent's contents are never read.
 */
package com.lenovo.lsf.pay.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Closes the direct-pay screen on close_sms_activity.
 */
class TeQuanTypeChooseActivity$CloseSmsSdkReceiver extends BroadcastReceiver {
    final TeQuanTypeChooseActivity activity;

    TeQuanTypeChooseActivity$CloseSmsSdkReceiver(TeQuanTypeChooseActivity activity, Context context) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        activity.finish();
    }
}
