/*
 * Runs NormalSingleUserAuth.getStData on a new thread and reports what it returns. A non-null
 * ticket is passed as a success. A null ticket is reported as a failure, with the code
 * ErrorManager holds at that moment. The listener is called on this worker thread, not on the main
 * thread.
 */
package com.lenovo.lsf.lenovoid.userauth;

import android.content.Context;

import com.lenovo.lsf.lenovoid.OnAuthenListener;
import com.lenovo.lsf.lenovoid.utility.ErrorManager;

/**
 * Fetches an st off the caller's thread and hands it to the listener.
 */
class StTask extends Thread {
    private final boolean isSync;
    private final Context context;
    private final String rid;
    private final String userName;
    private final OnAuthenListener callback;

    StTask(boolean isSync, Context context, String rid, String userName, OnAuthenListener callback) {
        this.isSync = isSync;
        this.context = context;
        this.rid = rid;
        this.userName = userName;
        this.callback = callback;
    }

    @Override
    public void run() {
        String st = NormalSingleUserAuth.getStData(context, rid, userName, null, isSync, null, null);
        if (callback != null) {
            if (st != null) {
                callback.onFinished(true, st);
            } else {
                // The error code is read after getStData returns null, so it is whatever that call
                // left in ErrorManager.
                callback.onFinished(false, ErrorManager.getInstance().getErrorCode());
            }
        }
    }
}
