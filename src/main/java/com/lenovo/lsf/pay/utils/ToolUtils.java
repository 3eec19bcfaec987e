/*
 * Static helpers for the payment code: device identifiers read from TelephonyManager and other
 * system services, MD5 hex digests, network and package checks, and server address selection.
 * getTerminalId joins getImei, getAndroidId and getMacAddress and hashes the result with
 * md5Digest. Server addresses come from a manifest meta-data value or from the first line of a
 * config file on external storage, and getYiLianEnv derives a two-digit code from the pay address.
 * hasNotShowToday and setShowTime share one timestamp in a private preferences file.
 */
package com.lenovo.lsf.pay.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.lenovo.lsf.lenovoid.utility.ReflectUtils;
import com.lenovo.lsf.lenovoid.utility.Utility;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class ToolUtils {

    private ToolUtils() {
    }

    /**
     * Concatenates IMEI, Android ID and MAC address with no separator and returns the MD5 hex of
     * the result. Empty pieces add nothing, so the ID changes whenever any piece becomes available
     * or unavailable.
     */
    public static String getTerminalId(Context context) {
        StringBuffer sb = new StringBuffer();
        sb.append(getImei(context));
        sb.append(getAndroidId(context));
        sb.append(getMacAddress(context));
        String str = sb.toString();
        return md5Digest(str);
    }

    /**
     * Hashes the UTF-8 bytes and returns 32 lowercase hex characters, or null on any failure.
     */
    public static final String md5Digest(String str) {

        char[] hexDigits = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };

        byte[] strByte = null;
        try {
            strByte = str.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            LogUtil.e("DesProxy", "MD5 digest Error!");
            return null;
        }

        try {
            // 同一个str的到的digest是唯一的
            MessageDigest mdTemp = MessageDigest.getInstance("MD5");
            mdTemp.update(strByte);

            byte[] md = mdTemp.digest();
            int j = md.length;
            char buf[] = new char[j * 2];
            int k = 0;

            for (int i = 0; i < j; i++) {
                byte byte0 = md[i];
                // byte0 is sign-extended to int before the unsigned shift, and masking with 0xf
                // keeps only the high nibble. For byte 0xAB, 0xFFFFFFAB shifted and masked gives
                // a; the next line takes the low nibble, b.
                buf[k++] = hexDigits[byte0 >>> 4 & 0xf];
                buf[k++] = hexDigits[byte0 & 0xf];

            }
            return new String(buf);

        } catch (Exception e) {

        }
        LogUtil.e("DesProxy", "MD5 digest Error!");
        return null;

    }

    /**
     * 得到MD5字符串
     * 
     * @param str
     * 
     * @return
     */
    public static final String getStringMd5(String str) {

        char[] hexDigits = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };
        try {
            // 同一个str的到的digest是唯一的
            MessageDigest mdTemp = MessageDigest.getInstance("MD5");
            // Unlike md5Digest, this uses the platform default charset and returns an empty string
            // rather than null on failure.
            mdTemp.update(str.getBytes());

            byte[] md = mdTemp.digest();
            int j = md.length;
            char buf[] = new char[j * 2];
            int k = 0;

            for (int i = 0; i < j; i++) {
                byte byte0 = md[i];
                buf[k++] = hexDigits[byte0 >>> 4 & 0xf];
                buf[k++] = hexDigits[byte0 & 0xf];

            }
            return new String(buf);

        } catch (Exception e) {

        }

        LogUtil.e("DesProxy", "MD5 digest Error!");
        return "";
    }

    /**
     * Hides the keyboard through the focused view's window token; with nothing focused, the
     * keyboard is left as it is.
     */
    public static void hideKeyBoard(Activity act) {
        InputMethodManager imm = (InputMethodManager) act.getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = act.getCurrentFocus();
        if (view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Calls the no-argument getSubscriberId by reflection. An absent method or an exception leaves
     * the empty string, but a null returned by the call itself is passed back as null.
     */
    public static String getImsi(Context context) {
        String imsi = "";
        TelephonyManager mTelephonyMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            if (ReflectUtils.hasMethod(mTelephonyMgr.getClass(), "getSubscriberId")) {
                imsi = (String) mTelephonyMgr.getClass().getMethod("getSubscriberId").invoke(mTelephonyMgr);
            }
        } catch (Exception e) {
        }
        return imsi;
    }

    /**
     * Same reflective pattern for getDeviceId: empty string when the method is absent or throws.
     */
    public static String getImei(Context context) {
        String imei = "";
        TelephonyManager mTelephonyMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            if (ReflectUtils.hasMethod(mTelephonyMgr.getClass(), "getDeviceId")) {
                imei = (String) mTelephonyMgr.getClass().getMethod("getDeviceId").invoke(mTelephonyMgr);
            }
        } catch (Exception e) {
        }
        return imei;
    }

    /**
     * An exception or a null value becomes an empty string, so getTerminalId can concatenate it.
     */
    public static String getAndroidId(Context context) {
        String androidId = null;
        try {
            androidId = Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            LogUtil.d("ToolUtils", "getAndroidId, exception = " + e.toString());
        }
        return null == androidId ? "" : androidId;
    }

    /**
     * Returns the connected Wi-Fi info's MAC address, or empty when the service, the info or the
     * address is null.
     */
    public static String getMacAddress(Context context) {

        WifiManager wifiMgr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = (null == wifiMgr ? null : wifiMgr.getConnectionInfo());
        String macAddress = "";
        if (null != info) {
            macAddress = info.getMacAddress();
        }

        return null == macAddress ? "" : macAddress;
    }

    /**
     * True only when an active network exists and reports itself connected.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        if (ni != null && ni.isConnected()) {
            return true;
        }
        return false;
    }

    /**
     * 将一个统计项表转化成String
     * 
     * @param al
     * @return
     */
    public static String hashListToString(ArrayList al) {
        // Each element's toString is followed by a tilde and the whole is wrapped in brackets:
        // elements a and b give "[a~b~]". A null element throws.
        if (al == null || al.size() == 0) {
            return "";
        }

        Iterator itr = al.iterator();
        String values = "[";

        while (itr.hasNext()) {
            values += itr.next().toString() + "~";

        }
        values += "]";
        return values;
    }

    /**
     * 判断应用程序是否安装
     * 
     * @param activity
     * @param packageName
     * @return
     */
    public static boolean isApkInstall(Activity activity, String packageName) {
        // Scans every installed package and compares names ignoring case.
        List<PackageInfo> pInfo = activity.getPackageManager().getInstalledPackages(0);
        for (int n = 0; n < pInfo.size(); n++) {
            if (pInfo.get(n).packageName.equalsIgnoreCase(packageName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 微信支付时 判断微信版本
     * 
     * @param context
     * @return
     */
    public static String getWeiXinVersion(Context context, String wxname) {
        // Returns the named package's versionName, or null when it is not installed or the lookup
        // fails.
        String s = null;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(wxname,
                    PackageManager.GET_SIGNATURES);

            if (packageInfo != null) {
                s = packageInfo.versionName;
            }
        } catch (Exception e) {
        }
        return s;
    }

    /**
     * Preference key shared by hasNotShowToday and setShowTime.
     */
    private static final String lastShowDlgTime = "last_show_dlg_time";

    /**
     * One day in milliseconds: 24 × 60 × 60 × 1000.
     */
    private static final long DAY = 86400000;

    /**
     * The meta-data lenovo.vb.url, when set, is the address. Otherwise only the first line of the
     * config file under external storage is read. It must match one of
     * three accepted addresses, ignoring case. A missing file, any other line or any read error
     * gives the first address.
     */
    public static String getPayServerAddress(Context context) {
        // A non-null meta-data value wins without being checked against the accepted addresses.
        String configured = Utility.getLenovoMetaData("lenovo.vb.url", context);
        if (configured != null) {
            return configured;
        }
        BufferedReader bufferedReader = null;
        String line = null;
        try {
            PackageManager pm = context.getPackageManager();
            final String expartPath = "com.lenovo.ChangePayServerAddress/files/lds.cfg";
            String path = Environment.getExternalStorageDirectory() + File.separator + expartPath;

            File file = new File(path);
            if (!file.exists()) {
                LogUtil.i("test", "===getPayServerAddress=!f.exists()==");
                return "http://pay.vendor.example/";
            }

            bufferedReader = new BufferedReader(new FileReader(file));
            line = bufferedReader.readLine();
            LogUtil.i("test", "===getPayServerAddress=line==" + line);

            if ("http://pay.vendor.example/".equalsIgnoreCase(line)) {
                return "http://pay.vendor.example/";
            } else if ("http://paytest.vendor.example/".equalsIgnoreCase(line)) {
                return "http://paytest.vendor.example/";
            } else if ("http://cashier.vendor.example/".equalsIgnoreCase(line)) {
                return "http://cashier.vendor.example/";
            }
        } catch (Exception e) {
            // The reader is closed here and again in finally; closing an already closed
            // BufferedReader has no effect.
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (Exception ex) {
                }
            }
            return "http://pay.vendor.example/";
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (Exception ex) {
                }
            }
        }
        return "http://pay.vendor.example/";
    }

    /**
     * 特权答题服务器配置地址
     * 
     * @param context
     * @return
     */
    public static String getTequanServerAddress(Context context) {
        // Reads the same config file as getPayServerAddress but accepts only two addresses and
        // checks no meta-data. A missing file, any other first line or an exception gives the
        // default address.
        BufferedReader bufferedReader = null;
        String line = null;
        try {
            PackageManager pm = context.getPackageManager();
            final String expartPath = "com.lenovo.ChangePayServerAddress/files/lds.cfg";
            String path = Environment.getExternalStorageDirectory() + File.separator + expartPath;

            File file = new File(path);
            if (!file.exists()) {

                return "http://mkt.vendor.example/";
            }

            bufferedReader = new BufferedReader(new FileReader(file));
            line = bufferedReader.readLine();

            if ("http://cashier.vendor.example/".equalsIgnoreCase(line)) {
                return "http://cashier.vendor.example/";
            } else if ("http://paytest.vendor.example/".equalsIgnoreCase(line)) {
                return "http://paytest.vendor.example/";
            }
        } catch (Exception e) {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (Exception ex) {
                }
            }
            return "http://mkt.vendor.example/";
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (Exception ex) {
                }
            }
        }
        return "http://mkt.vendor.example/";
    }

    /**
     * 取翼联的环境
     * 
     * @param context
     * @return
     */
    public static String getYiLianEnv(Context context) {
        String serverAddress = getPayServerAddress(context);
        // Gives 01 when the pay address exactly equals one of two of the accepted addresses, and
        // 00 otherwise. Because this comparison is case-sensitive, a meta-data address differing
        // only in case gives 00.
        return "http://pay.vendor.example/".equals(serverAddress) || "http://paytest.vendor.example/".equals(serverAddress) ? "01"
                : "00";
    }

    /**
     * True once at least 24 hours have passed since the time saved by setShowTime, so this is a
     * rolling day, not a calendar day. With nothing saved, lastTime is 0 and the result is true; a
     * clock set back before the saved time gives false.
     */
    public static boolean hasNotShowToday(Context context) {
        SharedPreferences sp = context
                .getSharedPreferences("vbsdk_sharepreference", Context.MODE_PRIVATE);
        long lastTime = sp.getLong(lastShowDlgTime, 0);
        long tmpMills = System.currentTimeMillis() - lastTime;
        if (tmpMills >= DAY) {
            return true;
        } else {
            return false;
        }
    }

    public static void setShowTime(Context context) {
        SharedPreferences sp = context
                .getSharedPreferences("vbsdk_sharepreference", Context.MODE_PRIVATE);
        // commit writes synchronously, so a following hasNotShowToday call already sees the new
        // time.
        sp.edit().putLong(lastShowDlgTime, System.currentTimeMillis()).commit();
    }

    /**
     * Size of the read buffer and of the tail window scanned for the channel tag.
     */
    private static final int TAG_MAX_LENGTH = 64;
    private static final String CHANNEL_TAG = ".LCdohko_";

    /**
     * Looks for a tag near the end of this app's own APK file and returns the text after it.
     * Returns null when the package info, the file or the tag is missing, or when reading fails.
     */
    public static String getChannelString(Context context) {
        String appPublicDir;
        try {
            String packageName = context.getPackageName();
            appPublicDir = context.getPackageManager()
                    .getPackageInfo(packageName, 0).applicationInfo.publicSourceDir;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }

        RandomAccessFile randomAccessFile = null;
        try {
            byte[] readBytes = new byte[TAG_MAX_LENGTH];
            randomAccessFile = new RandomAccessFile(appPublicDir, "r");
            long fileLength = randomAccessFile.length();
            // Files of 64 bytes or fewer skip the scan and give null.
            if (fileLength > TAG_MAX_LENGTH) {
                String readString = "";
                // scan the tail of the apk for the channel tag
                for (long i = fileLength - 9; i > fileLength - TAG_MAX_LENGTH; i--) {
                    randomAccessFile.seek(i);
                    int readLength = (int) Math.min(TAG_MAX_LENGTH, fileLength
                            - i);
                    randomAccessFile.read(readBytes, 0, readLength);
                    // The string is built from the whole 64-byte buffer, so bytes past readLength
                    // can remain from an earlier read; cutting at readLength below drops them.
                    // Byte offsets equal character indices only for single-byte text.
                    readString = new String(readBytes);
                    if (readString.startsWith(CHANNEL_TAG)) {
                        return readString.substring(CHANNEL_TAG.length(),
                                readLength);
                    }
                }
                return null;
            }
        } catch (FileNotFoundException e) {
            return null;
        } catch (IOException e) {
            return null;
        } finally {
            if (randomAccessFile != null) {
                try {
                    randomAccessFile.close();
                } catch (Exception e) {
                }
            }
        }
        return null;
    }

    /**
     * 時間戳
     * 
     * @return 20060819163521
     */
    public static String getTimeStamp() {
        // Formats the current time as 14 digits, year down to seconds, in the default time zone.
        long now = System.currentTimeMillis();
        Date date1 = new Date(now);
        String s1 = new SimpleDateFormat("yyyyMMddHHmmss").format(date1);
        LogUtil.e("msg", s1);
        return s1;
    }

    /**
     * 对原始字符串做UTF8的MD5加密运算
     * 
     * @param str
     * @return
     */
    public static String md5UTF8(String str) {
        // Any exception, including one from a null str, yields null.
        try {
            MessageDigest md5 = getMD5Digest();
            byte[] bytes;
            bytes = md5.digest(str.getBytes("UTF-8"));
            char[] enCodeHex = encodeHex(bytes);
            return new String(enCodeHex);
        } catch (Exception e) {
            return null;
        }
    }

    private static final char[] DIGITS = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e',
            'f' };

    /**
     * Returns a fresh MD5 instance; a platform without MD5 turns the checked exception into a
     * RuntimeException.
     */
    public static MessageDigest getMD5Digest() {
        try {
            MessageDigest messagedigest = MessageDigest.getInstance("MD5");
            messagedigest.reset();
            return messagedigest;
        } catch (NoSuchAlgorithmException nosuchalgorithmexception) {
            throw new RuntimeException("Could not access MD5 algorithm, fatal error");
        }
    }

    /**
     * Each byte becomes two lowercase hex characters, high nibble first. Masking with 0xf0 before
     * the unsigned shift removes the sign extension, so 0xAB gives a, then b.
     */
    private static char[] encodeHex(byte[] data) {
        int l = data.length;

        char[] out = new char[l << 1];
        for (int i = 0, j = 0; i < l; i++) {
            out[j++] = DIGITS[(0xf0 & data[i]) >>> 4];
            out[j++] = DIGITS[0x0f & data[i]];
        }

        return out;
    }
}
