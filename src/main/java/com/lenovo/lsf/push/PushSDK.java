package com.lenovo.lsf.push;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.lenovo.lsf.support.SettingsUtil;
import com.lenovo.lsf.support.WorkerThread;

/**
 * The app's side of the push service. The service delivers an app's messages once it finds the
 * app's registration where SettingsUtil keeps the shared settings.
 */
public class PushSDK {
    private static final String TAG = "PushSDK";

    /**
     * Registers the app for push; the intent carries the app's id ("sid") and the receiver that
     * takes its messages ("receiver_name"). The settings are written on the push worker thread.
     */
    public static void register(Context context, Intent intent) {
        final Context app = context.getApplicationContext();
        final String sid = intent.getStringExtra("sid");
        final String receiver = intent.getStringExtra("receiver_name");
        Handler handler = WorkerThread.getInstance().getHandler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                SettingsUtil.putString(app, sidKey(app.getPackageName()), sid);
                SettingsUtil.putString(app, receiverKey(app.getPackageName()), receiver);
                Log.d(TAG, "registered " + app.getPackageName() + " as " + sid);
            }
        });
    }

    public static String sidKey(String packageName) {
        return "lsf_push_sid_" + packageName;
    }

    private static String receiverKey(String packageName) {
        return "lsf_push_receiver_" + packageName;
    }
}
