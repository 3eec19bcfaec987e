/*
 * Finishes the VBTypeChooseActivity it was built with on every broadcast it gets; which broadcasts
 * reach it is settled where it is registered.
 */
package com.lenovo.lsf.pay.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Closes the charge screen on close_sms_activity.
 */
public class CloseSmsSdkReceiver extends BroadcastReceiver {
    private VBTypeChooseActivity mActivity;

    public CloseSmsSdkReceiver(VBTypeChooseActivity activity) {
        this.mActivity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        mActivity.finish();
    }
}
