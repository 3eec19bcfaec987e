package com.lenovo.lsf.push.ui;

import android.graphics.Bitmap;

import com.lenovo.lsf.push.log.PushLog;

/**
 * The look of one popup: its images and what pop_config.txt says. The initial values stand when
 * the file is missing or broken.
 */
class PopupConfig {
    final PopupView popupView;
    int width;
    int height;
    int x;
    int y;
    int duration = -1;
    Bitmap bgBitmap;
    Bitmap okBitmap;
    Bitmap closeBitmap;
    String btnText = "";
    String btnPosition = "down";
    boolean hideStatusBar;
    boolean dimBehind;
    boolean outsideTouchDisappear;
    boolean showCountdown;
    boolean touchImageDisappear;
    float alpha = 1.0f;

    PopupConfig(PopupView popupView) {
        this.popupView = popupView;
    }

    void onLayoutLoaded() {
        PushLog.info(popupView.activity, "PopupConfig.onLayoutLoaded", "width=" + width + ", height="
                + height + ", x=" + x + ", y=" + y);
    }
}
