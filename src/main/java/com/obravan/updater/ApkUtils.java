/*
 * Launches the system installer for a downloaded APK file and the system uninstaller for a
 * package, and returns a boolean saying whether an activity was started. installApk first defers
 * to PermissionHelper when it reports that a permission request is needed. Otherwise it builds a
 * view intent whose content URI comes from AndPermission, checks that some activity can handle it,
 * and then starts it. Uninstall follows the same resolve-then-start pattern with a package: URI,
 * and every failure is logged and returned as false.
 */
package com.obravan.updater;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.obravan.permission.AndPermission;
import com.obravan.permission.PermissionHelper;

import java.io.File;

public class ApkUtils {
    private static final String TAG = "Landlord";

    /**
     * Returns null on a null activity or file, or when no URI can be obtained for the file;
     * installApk treats null as failure.
     */
    private static Intent getInstallAppIntent(Activity activity, File file) {
        if (activity == null || file == null)
            return null;

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        Uri uri = AndPermission.getFileUri(activity, file);
        if (uri == null)
            return null;

        Log.d(TAG, "Data Uri = > " + uri.toString());
        // Grants read access on the URI to this app's own package before the URI is set on the
        // intent.
        activity.grantUriPermission(activity.getPackageName(), uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");

        return intent;
    }

    public static boolean installApk(Activity activity, String filePath) {
        // When a permission request is needed, the file is handed to PermissionHelper and true is
        // returned whatever that call does.
        if (PermissionHelper.needRequestPermission(activity)) {
            PermissionHelper.installApk(activity, new File(filePath));
            return true;
        }

        try {
            Intent intent = getInstallAppIntent(activity, new File(filePath));
            if (intent == null) {
                Log.e(TAG, "getInstallAppIntent Fail.");
                return false;
            }

            // Starting an intent that no activity resolves would throw, so the query guards the
            // start and an empty result falls through to false.
            if (activity.getPackageManager().queryIntentActivities(intent, 0).size() > 0) {
                activity.startActivity(intent);
                return true;
            } else {
                Log.e(TAG, "getUninstallAppIntent Intent Query Fail.");
            }
        } catch (Exception e) {
            Log.e(TAG, "Install App Fail => " + e.getMessage());
            e.printStackTrace();
        }

        return false;
    }

    private static Intent getUninstallAppIntent(String pkgName) {
        Intent intent = new Intent(Intent.ACTION_DELETE);
        // A package name such as com.example.game becomes the data URI package:com.example.game.
        intent.setData(Uri.parse("package:" + pkgName));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    public static boolean unInstallApp(Activity activity, String pkgName) {
        try {
            Intent intent = getUninstallAppIntent(pkgName);
            if (intent == null) {
                Log.e(TAG, "getUninstallAppIntent Fail.");
                return false;
            }

            if (activity.getPackageManager().queryIntentActivities(intent, 0).size() > 0) {
                activity.startActivity(intent);
                return true;
            } else {
                Log.e(TAG, "getUninstallAppIntent Intent Query Fail.");
            }
        } catch (Exception e) {
            Log.e(TAG, "UnInstall App Fail => " + e.getMessage());
            e.printStackTrace();
        }

        return false;
    }
}
