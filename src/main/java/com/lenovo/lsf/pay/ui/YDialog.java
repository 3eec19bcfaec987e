package com.lenovo.lsf.pay.ui;

import android.app.Activity;
import android.app.Dialog;
import android.view.Window;

/**
 * The plain, untitled dialog the pay SDK's message and confirm dialogs are built on.
 */
public class YDialog extends Dialog {
    public YDialog(Activity context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }
}
