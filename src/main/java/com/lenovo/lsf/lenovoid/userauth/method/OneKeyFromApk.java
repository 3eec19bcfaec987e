/*
 * Races a blocking ticket request to the installed account app against a timer on the handler.
 * Both paths end in finish, which runs on the handler's thread. Whichever reaches finish first
 * posts 3000 or 3001, and the done flag turns the later one into a no-op.
 */
package com.lenovo.lsf.lenovoid.userauth.method;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.lenovo.lsf.lenovoid.userauth.SsoSingleUserAuth;
import com.lenovo.lsf.lenovoid.utility.LogUtil;

/**
 * One-key sign-in through the installed account app: asks it for a ticket of the realm and
 * posts 3002 (progress), then 3000 with the st or 3001 when none came within the time limit.
 */
public class OneKeyFromApk {
    private final Activity activity;
    private final Handler handler;
    private final long timeoutMillis;
    private final String rid;
    private final int state;
    private volatile boolean done;

    public OneKeyFromApk(Activity activity, Handler handler, long timeoutSec, String rid, int state) {
        this.activity = activity;
        this.handler = handler;
        // Seconds become milliseconds, for example 30 becomes 30000.
        this.timeoutMillis = timeoutSec * 1000;
        this.rid = rid;
        this.state = state;
    }

    public void start() {
        // Cleared at each start so that a new run can post its own result.
        done = false;
        handler.sendEmptyMessage(3002);
        // When the timer fires it calls finish(null), which sends 3001 unless a result was already
        // posted. The timer is not removed after success; the done flag makes it harmless.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish(null);
            }
        }, timeoutMillis);
        new Thread() {
            @Override
            public void run() {
                String userName = SsoSingleUserAuth.getUserName(activity);
                // This AccountManager call blocks, which is why it runs on a worker thread. A null
                // user name makes the ticket null, and so leads to 3001.
                final String st = SsoSingleUserAuth.syncGetStData(activity, rid, userName, false);
                LogUtil.d("lenovoIDonekey", "apk onekey state " + state + " st " + (st != null));
                // The result is posted back so that finish and the done check run on the handler's
                // thread, like the timeout path.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        finish(st);
                    }
                });
            }
        }.start();
    }

    private void finish(String st) {
        if (done) {
            return;
        }
        done = true;
        // The ticket travels in msg.obj. What is 3000 when a ticket came, and 3001 on timeout or
        // when no ticket came.
        Message msg = handler.obtainMessage(st != null ? 3000 : 3001, st);
        handler.sendMessage(msg);
    }
}
