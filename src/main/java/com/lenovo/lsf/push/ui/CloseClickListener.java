/*
 * Close button handler: the popup goes away and its host activity ends, without the message being
 * logged as taken.
 */
package com.lenovo.lsf.push.ui;

import android.view.View;

class CloseClickListener implements View.OnClickListener {
    final PopupView popupView;

    CloseClickListener(PopupView popupView) {
        this.popupView = popupView;
    }

    @Override
    public void onClick(View v) {
        popupView.dismiss();
        popupView.activity.finish();
    }
}
