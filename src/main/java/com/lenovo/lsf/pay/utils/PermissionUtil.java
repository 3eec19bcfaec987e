package com.lenovo.lsf.pay.utils;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.widget.Toast;

import com.lenovo.pop.utility.ToastUtils;

/**
 * When a permission was denied for good (no rationale is due any more), opens the app's settings
 * page so the user can grant it there, with a tip. Returns whether it did.
 */
public class PermissionUtil {

    public static boolean showPermissionDenyTips(Activity activity, String permission, int requestCode) {
        if (Build.VERSION.SDK_INT < 23
                || activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED
                || activity.shouldShowRequestPermissionRationale(permission)) {
            return false;
        }
        ToastUtils.makeText(activity, ResourceProxy.string(activity, "com_lenovo_lsf_pay_no_such_permission_tip"),
                Toast.LENGTH_LONG).show();
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivityForResult(intent, requestCode);
        return true;
    }
}
