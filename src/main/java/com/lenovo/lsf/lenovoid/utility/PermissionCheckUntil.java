/*
 * Checks the SMS-send and draw-over-apps permissions, returning PackageManager's granted or denied
 * values, and reads a system property by reflection.
 */
package com.lenovo.lsf.lenovoid.utility;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

/**
 * Permission probes: 0 means granted, as PackageManager.PERMISSION_GRANTED.
 */
public class PermissionCheckUntil {

    public static int checkSendMsg(Context context) {
        return context.checkCallingOrSelfPermission(android.Manifest.permission.SEND_SMS);
    }

    public static int checkSystemAlterWindow(Context context) {
        // From API 23 the overlay permission is a special setting that the permission check does
        // not report, so Settings.canDrawOverlays is asked and its answer mapped to the same two
        // ints.
        if (Build.VERSION.SDK_INT >= 23) {
            return Settings.canDrawOverlays(context) ? PackageManager.PERMISSION_GRANTED
                    : PackageManager.PERMISSION_DENIED;
        }
        return context.checkCallingOrSelfPermission(android.Manifest.permission.SYSTEM_ALERT_WINDOW);
    }

    public static boolean isMIUI() {
        try {
            // SystemProperties is a hidden platform class, so it is reached by reflection; a
            // missing class or method falls to the catch and gives false.
            Class<?> c = Class.forName("android.os.SystemProperties");
            String version = (String) c.getMethod("get", String.class).invoke(null,
                    "ro.miui.ui.version.name");
            // Only a nonempty value of the property gives true.
            return version != null && version.length() > 0;
        } catch (Exception e) {
            return false;
        }
    }
}
