/*
 * Fires once after the owner's limit and sets its timedOut flag, which stops the registration
 * polling loop and leads to a timeout status.
 */
package com.lenovo.lsf.lenovoid.userauth.method;

import android.os.CountDownTimer;

class OneKeyTimeoutTimer extends CountDownTimer {
    final OneKeyLoginManager owner;

    OneKeyTimeoutTimer(OneKeyLoginManager owner, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.owner = owner;
    }

    @Override
    public void onFinish() {
        owner.timedOut = true;
    }

    @Override
    public void onTick(long l) {
    }
}
