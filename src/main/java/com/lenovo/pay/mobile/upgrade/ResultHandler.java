/*
 * Turns ApkInstallChecker result codes into callback results on the looper it was built with: 5000
 * becomes onResult(1), 5001 onResult(0), any other code is ignored.
 */
package com.lenovo.pay.mobile.upgrade;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class ResultHandler extends Handler {

    public ResultHandler(ApkInstallChecker checker, Looper looper) {

        super(looper);
        this.checker = checker;
    }

    final ApkInstallChecker checker;

    @Override
    public void handleMessage(Message msg) {

        switch (msg.what) {
            case 5000:
                // The callback is read when the message is handled, so a callback replaced by a
                // later checkApk call receives it.
                if (checker.resultCallback != null) {
                    checker.resultCallback.onResult(1);
                }
                break;

            case 5001:
                if (checker.resultCallback != null) {
                    checker.resultCallback.onResult(0);
                }

                break;
        }
    }

}
