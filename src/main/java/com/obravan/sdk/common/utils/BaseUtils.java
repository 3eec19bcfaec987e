/*
 * Small lookups on the running process, manifest meta-data, package version and network type.
 * isMainProcess compares the package name with the process name found in the ActivityManager list.
 * getCPID and isReviewMode both read through getAppMeta, which turns any stored meta-data value
 * into a string.
 */
package com.obravan.sdk.common.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;
import android.util.Log;

import java.util.List;

/**
 * Static device and app helpers. The channel id and the review flag come from the manifest's
 * meta-data: "CPID" and "REVIEW_MODE" ("1" or "true" turns review mode on).
 */
public class BaseUtils {
    private static final String TAG = "Landlord";

    private static final String META_CPID = "CPID";
    private static final String META_REVIEW_MODE = "REVIEW_MODE";

    /**
     * Finds this process's name by matching its pid in the running-process list. Returns null when
     * the list is null, has no match, or the lookup throws.
     */
    public static String getCurrentProcessName(Context context) {
        int pid = Process.myPid();
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
            if (processes != null) {
                for (ActivityManager.RunningAppProcessInfo process : processes) {
                    if (process.pid == pid) {
                        return process.processName;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * A null name gives false, because equals returns false for null. A secondary process whose
     * name adds a suffix to the package name also gives false.
     */
    public static boolean isMainProcess(Context context) {
        return context.getPackageName().equals(getCurrentProcessName(context));
    }

    /**
     * Returns the meta-data value as a string (numbers and booleans included), or null when the
     * key is absent.
     */
    public static String getAppMeta(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = info.metaData;
            if (bundle == null || bundle.get(key) == null) {
                return null;
            }
            // String.valueOf keeps numeric and boolean meta-data usable: an integer 1 becomes "1"
            // and a boolean true becomes "true".
            return String.valueOf(bundle.get(key));
        } catch (Exception e) {
            Log.e(TAG, "Meta Data Not Found => " + key);
            return null;
        }
    }

    public static String getCPID(Context context) {
        return getAppMeta(context, META_CPID);
    }

    public static boolean isReviewMode(Context context) {
        String reviewMode = getAppMeta(context, META_REVIEW_MODE);
        // "1" must match exactly, but "TRUE" or "True" also count. A missing key gives null, which
        // makes this false.
        return "1".equals(reviewMode) || "true".equalsIgnoreCase(reviewMode);
    }

    public static int getVersionCode(Context context) {
        try {
            // On failure the catch below returns 0, so 0 is not a real version code.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    public static boolean isMobileNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        // False when no network is active, when it is not connected, or when it is Wi-Fi or any
        // other non-mobile type.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    public static int getOsVersion() {
        return Build.VERSION.SDK_INT;
    }
}
