/*
 * A listener set through setCallback is handed to whichever screen the user picks. It is then
 * cleared here, so this screen reports to it only on Back, before any hand-off.
 */
package com.lenovo.lsf.lenovoid.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.lenovo.lsf.lenovoid.OnAuthenListener;

/**
 * Sign-in choice for a device with a SIM, in its plainest form (views built in code): one-key
 * sign-in by SMS (StartLoginingGameActivity, start type 0) or account and password
 * (PsLoginCommonActivity). Back gives up the sign-in.
 */
public class PsLoginActivity extends Activity {
    /**
     * Static so one screen can pass it to the next before starting it; null once handed off or
     * answered.
     */
    private static OnAuthenListener callback;

    private String mRid;

    public static void setCallback(OnAuthenListener listener) {
        callback = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The rid is only forwarded to the next screen.
        mRid = getIntent().getStringExtra("rid");

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        Button onekey = new Button(this);
        onekey.setText("一键登录");
        onekey.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hand the listener over first and clear it here, so the next screen answers it
                // and this one's Back no longer can.
                StartLoginingGameActivity.setCallback(callback);
                callback = null;
                Intent intent = new Intent(PsLoginActivity.this, StartLoginingGameActivity.class);
                intent.putExtra("rid", mRid);
                intent.putExtra("startgametype", 0);
                startActivity(intent);
                // Closing after the hand-off means Back on the next screen does not come back to
                // this choice.
                finish();
            }
        });
        root.addView(onekey);
        Button account = new Button(this);
        account.setText("账号密码登录");
        account.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PsLoginCommonActivity.setCallback(callback);
                callback = null;
                Intent intent = new Intent(PsLoginActivity.this, PsLoginCommonActivity.class);
                intent.putExtra("rid", mRid);
                startActivity(intent);
                finish();
            }
        });
        root.addView(account);
        setContentView(root);
    }

    @Override
    public void onBackPressed() {
        // Null after a hand-off or an earlier answer, so the give-up result (false, empty data) is
        // sent at most once from here.
        if (callback != null) {
            callback.onFinished(false, "");
            callback = null;
        }
        super.onBackPressed();
    }
}
