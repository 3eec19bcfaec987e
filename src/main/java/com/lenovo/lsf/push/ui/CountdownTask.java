package com.lenovo.lsf.push.ui;

import android.widget.TextView;

import java.util.TimerTask;

/**
 * Runs once a second from the popup's Timer: shows the seconds left when asked to and closes the
 * popup when they run out. The views are touched on the UI thread.
 */
class CountdownTask extends TimerTask {
    final PopupView popupView;
    private final TextView textView;
    private final int duration;
    private final boolean showCountdown;

    CountdownTask(PopupView popupView, TextView textView, int duration, boolean showCountdown) {
        this.popupView = popupView;
        this.textView = textView;
        this.duration = duration;
        this.showCountdown = showCountdown;
    }

    @Override
    public void run() {
        final int left = duration - popupView.countdown;
        popupView.countdown++;
        if (left <= 0) {
            cancel();
        }
        popupView.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (left <= 0) {
                    popupView.dismiss();
                    popupView.activity.finish();
                } else if (showCountdown) {
                    textView.setText(left + "s");
                }
            }
        });
    }
}
