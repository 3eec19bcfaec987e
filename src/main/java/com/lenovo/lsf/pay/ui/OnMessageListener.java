package com.lenovo.lsf.pay.ui;

import android.view.View;

/**
 * A message dialog's OK: the dialog closes, then onMessageEvent runs.
 */
public abstract class OnMessageListener extends MyClickListener {
    public abstract void onMessageEvent();

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        onMessageEvent();
    }
}
