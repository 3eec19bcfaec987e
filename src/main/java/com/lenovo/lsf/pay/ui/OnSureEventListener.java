package com.lenovo.lsf.pay.ui;

import android.app.Dialog;
import android.view.View;

/**
 * A dialog's OK, given the dialog to close.
 */
public abstract class OnSureEventListener extends MyClickListener {
    public abstract void onSure(Dialog dialog);

    @Override
    public void onClick(View v) {
        onSure(dialog);
    }
}
