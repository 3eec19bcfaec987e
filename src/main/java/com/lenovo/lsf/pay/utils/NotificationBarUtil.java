package com.lenovo.lsf.pay.utils;

import android.os.Build;
import android.view.View;
import android.view.Window;

/**
 * Sets whether the status bar's icons are dark, for the light screens of the pay SDK.
 */
public class NotificationBarUtil {
    private static NotificationBarUtil instance = new NotificationBarUtil();

    public static NotificationBarUtil getInstance() {
        return instance;
    }

    public void setDarkStatus(Window window, boolean dark) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        // Only a decor already made is changed: making it here would keep the screen's later
        // window features from taking effect.
        View decor = window.peekDecorView();
        if (decor == null) {
            return;
        }
        int flags = decor.getSystemUiVisibility();
        if (dark) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decor.setSystemUiVisibility(flags);
    }
}
