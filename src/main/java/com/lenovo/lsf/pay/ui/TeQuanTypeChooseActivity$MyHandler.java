package com.lenovo.lsf.pay.ui;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Runs the direct-pay screen's messages on the main thread: 1 closes the progress dialog.
 */
class TeQuanTypeChooseActivity$MyHandler extends Handler {
    final TeQuanTypeChooseActivity activity;

    TeQuanTypeChooseActivity$MyHandler(TeQuanTypeChooseActivity activity) {
        super(Looper.getMainLooper());
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 1) {
            activity.dismissDlg();
        }
    }
}
