/*
 * Wraps a caller's listener so the account page's outcome is logged with its rid, then passed on
 * unchanged.
 */
package com.lenovo.lsf.lenovoid.userauth;

import android.app.Activity;

import com.lenovo.lsf.lenovoid.OnAuthenListener;
import com.lenovo.lsf.lenovoid.utility.LogUtil;

/**
 * Passes the account page's result on to the caller's listener.
 */
class AccountPageListener implements OnAuthenListener {
    private final UserAuthManager owner;
    private final OnAuthenListener callback;
    private final Activity activity;
    private final String rid;

    AccountPageListener(UserAuthManager owner, OnAuthenListener callback, Activity activity,
            String rid) {
        this.owner = owner;
        this.callback = callback;
        this.activity = activity;
        this.rid = rid;
    }

    @Override
    public void onFinished(boolean ret, String data) {
        // The log line records only the rid and whether it succeeded, not the data.
        LogUtil.d("AccountPageListener", "account page for " + rid + " done: " + ret);
        // With no caller listener, the outcome is only logged.
        if (callback != null) {
            callback.onFinished(ret, data);
        }
    }
}
