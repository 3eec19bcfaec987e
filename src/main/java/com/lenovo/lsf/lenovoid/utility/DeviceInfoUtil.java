/*
 * Gathers device, SIM, network and app facts for the account requests, reading the system again on
 * every call. The telephony, Wi-Fi, connectivity, settings and package lookups catch failures and
 * return null, an empty string or "none" instead. getDeviceId and getDeviceidType follow the same
 * order: IMEI, then Android id, then an id kept in the app's private preferences. The type
 * therefore names the source of the id. The install id is the only value written; it is made once
 * and reused afterwards.
 */
package com.lenovo.lsf.lenovoid.utility;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.net.URLEncoder;
import java.util.Locale;
import java.util.UUID;

/**
 * Device identity sent with the account requests. The device id is the IMEI when the system
 * gives it, else the Android id, else an id made once for this installation.
 */
public class DeviceInfoUtil {
    private static final String TAG = "DeviceInfoUtil";
    private static final String PREF_NAME = "lenovoid_device";
    private static final String KEY_INSTALL_ID = "install_id";

    private static String getImei(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            String imei = tm.getDeviceId();
            // An empty result, or one made only of the digit 0, counts as no IMEI. A missing
            // service or a denied permission ends in the catch.
            if (!TextUtils.isEmpty(imei) && !imei.matches("0+")) {
                return imei;
            }
        } catch (Exception e) {
            LogUtil.d(TAG, "no imei: " + e);
        }
        return null;
    }

    /**
     * Synchronized so that two first calls cannot each create and store a different id.
     */
    private static synchronized String getInstallId(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        String id = sp.getString(KEY_INSTALL_ID, null);
        if (id == null) {
            // A random UUID with its dashes removed, 32 hex characters. commit writes it before it
            // is returned.
            id = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString(KEY_INSTALL_ID, id).commit();
        }
        return id;
    }

    public static String getDeviceId(Context context) {
        String imei = getImei(context);
        if (imei != null) {
            return imei;
        }
        // An empty or null Android id falls through to the install id.
        String androidId = getAndroidId(context);
        if (!TextUtils.isEmpty(androidId)) {
            return androidId;
        }
        return getInstallId(context);
    }

    /**
     * Repeats the lookups instead of reusing getDeviceId, so it matches that method only while the
     * sources stay unchanged between the two calls.
     */
    public static String getDeviceidType(Context context) {
        if (getImei(context) != null) {
            return "imei";
        }
        if (!TextUtils.isEmpty(getAndroidId(context))) {
            return "androidid";
        }
        return "installid";
    }

    /**
     * Can be null, either from the catch or from Settings itself.
     */
    public static String getAndroidId(Context context) {
        try {
            return Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * An empty string stands in for null when there is no usable IMEI.
     */
    public static String getImeiAddr(Context context) {
        String imei = getImei(context);
        return imei == null ? "" : imei;
    }

    public static String getLanguage(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        // Language and country joined by an underscore, for example "en_US". A locale without a
        // country gives "en_".
        return locale.getLanguage() + "_" + locale.getCountry();
    }

    public static String getSource(Context context) {
        // Package name, a colon, then versionName, for example "pkg:1.2". The version part is
        // empty when the lookup fails.
        return context.getPackageName() + ":" + getAppVersion(context);
    }

    public static String getNewSource(Context context) {
        return context.getPackageName();
    }

    public static String getDeviceCategory(Context context) {
        // The masked layout bits give the size bucket. Large and extra-large screens count as
        // "pad", and every smaller or undefined size counts as "phone".
        int size = context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE ? "pad" : "phone";
    }

    public static String getDeviceVendor(Context context) {
        return Build.MANUFACTURER;
    }

    public static String getDeviceFamily(Context context) {
        return Build.BRAND;
    }

    public static String getDeviceModel(Context context) {
        return Build.MODEL;
    }

    public static String getDeviceModelUTF(Context context) {
        return encode(Build.MODEL);
    }

    public static String getDeviceBrandUTF(Context context) {
        return encode(Build.BRAND);
    }

    private static String encode(String text) {
        try {
            // Null becomes empty text before encoding. Spaces become "+", so "Model X" gives
            // "Model+X".
            return URLEncoder.encode(text == null ? "" : text, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    public static String getOsVersion(Context context) {
        return Build.VERSION.RELEASE;
    }

    public static String getOsName(Context context) {
        return "Android";
    }

    public static String getSubscriberId(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            // Null when the lookup throws or when the system has no subscriber id.
            return tm.getSubscriberId();
        } catch (Exception e) {
            return null;
        }
    }

    public static String getSimOperator(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            return tm.getSimOperator();
        } catch (Exception e) {
            return "";
        }
    }

    public static String getSimOperatorName(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            return tm.getSimOperatorName();
        } catch (Exception e) {
            return "";
        }
    }

    public static String getMacAddr(Context context) {
        try {
            // Uses the application context for the Wi-Fi service. Any failure, or a missing
            // address, gives an empty string.
            WifiManager wm = (WifiManager) context.getApplicationContext()
                    .getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wm.getConnectionInfo();
            if (info != null && info.getMacAddress() != null) {
                return info.getMacAddress();
            }
        } catch (Exception e) {
            LogUtil.d(TAG, "no mac: " + e);
        }
        return "";
    }

    public static String getNetworkType(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            // No active network, or one that is not connected, is "none". Any connected type other
            // than Wi-Fi is reported as "mobile".
            if (info == null || !info.isConnected()) {
                return "none";
            }
            return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
        } catch (Exception e) {
            return "none";
        }
    }

    public static String getAppVersion(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            // versionName can itself be null when the package declares none.
            return info.versionName;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getUserAgent(Context context) {
        // The system http.agent property, or an empty string when it is unset.
        String agent = System.getProperty("http.agent");
        return agent == null ? "" : agent;
    }

    public static String getSnAddr() {
        try {
            // An empty string when reading the serial throws.
            return Build.SERIAL;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getDevice() {
        return Build.DEVICE;
    }
}
