package com.lenovo.lsf.push.ui;

import android.view.View;

import com.lenovo.lsf.push.log.PushLog;

/**
 * The OK button, or the image when it is not set to just close: the message is taken and the
 * popup goes away.
 */
class ButtonClickListener implements View.OnClickListener {
    final PopupView popupView;

    ButtonClickListener(PopupView popupView) {
        this.popupView = popupView;
    }

    @Override
    public void onClick(View v) {
        PushLog.info(popupView.activity, "PopupView.onClick", "ok, message="
                + popupView.activity.getIntent().getStringExtra("messagefbid"));
        popupView.dismiss();
        popupView.activity.finish();
    }
}
