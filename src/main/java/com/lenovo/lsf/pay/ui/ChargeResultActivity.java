/*
 * Shows the outcome of a charge, chosen by the charge_result extra: 0, which is also the default
 * when the extra is missing, gives the success layout, and any other value gives the failed
 * layout. On success a button and a timer both lead back to VBCenterActivity; on failure one
 * button closes this screen and another returns to VBCenterActivity. The timer is cancelled in
 * returnToVBCenter and in onDestroy so no tick acts after the screen goes away.
 */
package com.lenovo.lsf.pay.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

import com.lenovo.lsf.pay.utils.LogUtil;
import com.lenovo.lsf.pay.utils.ResourceProxy;

import java.util.Timer;
import java.util.TimerTask;

public class ChargeResultActivity extends BaseActivity {

    private Context mContext;

    private Timer timer;
    private int result = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        LogUtil.d("ChargeResultActivity", "ChargeResultActivity onCreate");
        result = this.getIntent().getIntExtra("charge_result", 0);
        if (result == 0) {
            setContentView(ResourceProxy.layout(mContext,
                    "com_lenovo_lsf_pay_activity_charge_result_success"));
        } else {
            setContentView(ResourceProxy.layout(mContext,
                    "com_lenovo_lsf_pay_activity_charge_result_failed"));
        }
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        super.onDestroy();
    }

    @Override
    public String getCustomTitle() {
        return getString(ResourceProxy.string(mContext, "com_lenovo_lsf_pay_charge_result"));
    }

    private void initView() {
        if (result == 0) {
            Button button = (Button) findViewById(ResourceProxy.id(mContext, "btn_result1"));
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    returnToVBCenter();
                }
            });

            // The first run comes 5 s after scheduling, then every 5 s; i goes 4, 3, 2, 1, 0, so
            // the return fires on the fifth run, 25 s after the screen opens, and returnToVBCenter
            // then cancels the timer.
            timer = new Timer();
            TimerTask task = new TimerTask() {
                int i = 5;

                @Override
                public void run() {
                    i--;
                    // Timer tasks run on a background thread, so the screen change is posted to
                    // the UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (i == 0) {
                                returnToVBCenter();
                            }
                        }
                    });

                }
            };
            timer.schedule(task, 5 * 1000, 5 * 1000);
        } else {
            Button button = (Button) findViewById(ResourceProxy.id(mContext,
                    "btn_continue"));
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // Finishing drops back to whichever screen started this one.
                    finish();
                }
            });

            Button button2 = (Button) findViewById(ResourceProxy.id(mContext,
                    "btn_return"));
            button2.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    returnToVBCenter();
                }
            });
        }

    }

    final void returnToVBCenter() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        Intent i = new Intent(this, VBCenterActivity.class);
        // CLEAR_TOP finishes the activities above an existing VBCenterActivity in the task, this
        // one included, rather than adding another copy on top.
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
    }

}
