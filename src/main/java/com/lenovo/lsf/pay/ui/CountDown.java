/*
 * One-shot timer for a QRcodeActivity: it ignores the one-second ticks and, once the given delay
 * has passed, asks the activity to query the payment result.
 */
package com.lenovo.lsf.pay.ui;

import android.os.CountDownTimer;

class CountDown extends CountDownTimer {

    private final QRcodeActivity activity;

    public CountDown(QRcodeActivity activity, long millisInFuture) {
        super(millisInFuture, 1000);
        this.activity = activity;
    }

    @Override
    public void onTick(long millisUntilFinished) {
    }

    @Override
    public void onFinish() {
        activity.query();
    }
}
