/*
 * Reacts to the sent-status broadcast of the one-key SMS. Any result other than RESULT_OK reports
 * 2006 to the owning OneKeyLoginManager and cancels the flow. A successful send changes nothing
 * here.
 */
package com.lenovo.lsf.lenovoid.userauth.method;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lenovo.lsf.lenovoid.utility.LogUtil;

/**
 * Sent status of the one-key SMS: a failed send ends the flow with 2006.
 */
class SmsReceiver extends BroadcastReceiver {
    private final OneKeyLoginManager owner;

    SmsReceiver(OneKeyLoginManager owner) {
        this.owner = owner;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The result code of this broadcast carries the outcome of the SMS send.
        int code = getResultCode();
        LogUtil.d("lenovoIDonekey", "sms sent result " + code);
        if (code != Activity.RESULT_OK) {
            owner.sendStatus(2006, "send sms failed");
            owner.cancel();
        }
    }
}
