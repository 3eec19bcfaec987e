/*
 * A click on the cashier view's close control asks the view's owner to show its exit dialog.
 */
package com.lenovo.pay.mobile.activity;

import android.view.View;

class CloseClickListener implements View.OnClickListener {
    final CashierView owner;

    CloseClickListener(CashierView owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.owner.showExitDialog();
    }
}
