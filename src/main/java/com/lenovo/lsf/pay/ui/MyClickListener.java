package com.lenovo.lsf.pay.ui;

import android.view.View;

/**
 * A dialog button's listener that is handed its dialog, to dismiss it.
 */
public abstract class MyClickListener implements View.OnClickListener {
    protected YDialog dialog;

    public void setDialog(YDialog dialog) {
        this.dialog = dialog;
    }
}
