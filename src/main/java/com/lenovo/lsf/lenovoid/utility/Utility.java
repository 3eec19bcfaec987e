/*
 * Static helpers that query the package manager and settings for the host app and a few other
 * packages, hash certificate keys, read a channel tag from the host's APK file, convert display
 * units and launch web pages. Most methods stand alone, but some chain: canSsoLogin calls
 * isCalledByAPK, isNeedUpgrade calls compareVersion, getPublicKey calls MD5, and
 * getOnkeyLoginTimes builds its settings key with getOneKeyLoginTimesKeyInOneDay. The only mutable
 * state is the static mType flag, which setType writes and isAPP and isGame read for the whole
 * process. No call order is required between methods.
 */
package com.lenovo.lsf.lenovoid.utility;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.DisplayMetrics;

import com.lenovo.lsf.lenovoid.ui.minewebview.HomeHtmlActivity;

import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Calendar;
import java.util.List;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Utility {
    /**
     * Values for mType; setType is expected to receive one of these two.
     */
    public static final int TYPE_GAME = 0;
    public static final int TYPE_APP = 1;

    private static final String TAG = Utility.class.getSimpleName();

    private Utility() {
    }

    private static final String APK_NAME_LENOVOID = "com.lenovo.lsf";
    // APK 文件尾部渠道信息的起始标记
    private static final String CHANNEL_TAG = ".LCdohko_";
    // 渠道信息最大读取长度
    private static final int TAG_MAX_LENGTH = 64;
    private static final String EX_PACKAGE_NAME_OLD = "com.lenovo.leos.pushsetting";
    private static final String EX_PACKAGE_NAME = "com.lenovo.leos.pushengine";

    /**
     * Process-wide mode flag shared by every caller; it stays TYPE_GAME until setType is called.
     */
    private static int mType = TYPE_GAME;

    /**
     * 随机生成一个六位密码
     */
    public static String getRandomPassword() {
        Random r = new SecureRandom();
        // nextInt(999999) yields 0 to 999998; values below 100000 are lifted by 100000, so 4321
        // becomes 104321 and every result has exactly six digits.
        int temp = r.nextInt(999999);
        if (temp < 100000) {
            temp = temp + 100000;
            return "" + temp;
        }
        return "" + temp;
    }

    /**
     * get string from meta-data
     */
    public static String getLenovoMetaData(String metName, Context context) {

        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = info.metaData;
            // A null bundle means the manifest declares no meta-data at all.
            if (null == bundle)
                return null;
            // Bundle.getString returns null both for a missing key and for a non-string value,
            // such as an integer meta-data entry, so both cases return null here.
            if (bundle.getString(metName) == null)
                return null;
            else
                return bundle.getString(metName);

        } catch (NameNotFoundException e) {
            // After logging, control falls through to the final return null.
            LogUtil.i(TAG, "meta-data : DataName is not Found !");
            e.printStackTrace();
        } catch (Exception e) {
            return null;
        }
        return null;
    }

    public static boolean isAssetsFileExist(String name, Context mContext) {
        try {
            AssetManager mAssetManager = mContext.getAssets();
            // Opening the asset is only an existence probe; the stream is closed at once, and a
            // missing asset surfaces as an IOException that gives false.
            InputStream in = mAssetManager.open(name);
            if (in != null) {
                in.close();
                return true;
            } else {
                return false;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }

    }

    public static boolean isMetaDataExist(String metName, Context context) {

        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = info.metaData;
            // containsKey is true whatever the value type, so this can report true for an entry
            // that getLenovoMetaData returns as null.
            if ((null != bundle) && (bundle.containsKey(metName))) {
                return true;
            }

        } catch (NameNotFoundException e) {
            LogUtil.i(TAG, "meta-data : DataName is not Found !");
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static boolean checkUserName(String account) {
        boolean isAccept = false;
        try {
            String check = "^1[0-9]{10}|\\w+([-+.']\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*$";
            Pattern regex = Pattern.compile(check);
            Matcher matcher = regex.matcher(account);
            isAccept = matcher.matches();
        } catch (Exception e) {
            LogUtil.e(TAG, "Check userName fail" + e);
            isAccept = false;
        }
        return isAccept;
    }

    public static boolean canSsoLogin(Context context) {

        try {
            // Returns false when the running package is com.lenovo.lsf itself.
            if (isCalledByAPK(context)) {
                return false;
            }
            // getPackageInfo throws NameNotFoundException when the package is absent, and the
            // catch below turns that into false.
            PackageInfo info = context.getPackageManager().getPackageInfo("com.lenovo.lsf",
                    PackageManager.GET_SIGNATURES);

            if (info != null && !info.applicationInfo.enabled) {
                return false;
            }
            // Any installed, enabled version whose name does not start with V3.5., V4.0.0. or
            // V4.0.5. allows SSO; a null versionName throws and also yields false.
            if (info != null
                    && !(info.versionName.startsWith("V3.5.") || info.versionName.startsWith("V4.0.0.") || info.versionName
                            .startsWith("V4.0.5."))) {
                return true;
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }

    public static boolean canCallGameCenter(Context context) {
        try {
            // Uses the same disabled-package and version-prefix rules as canSsoLogin, applied to
            // the package named game_center.
            PackageInfo info = context.getPackageManager().getPackageInfo("game_center",
                    PackageManager.GET_SIGNATURES);

            if (info != null && !info.applicationInfo.enabled) {
                return false;
            }
            if (info != null
                    && !(info.versionName.startsWith("V3.5.") || info.versionName.startsWith("V4.0.0.") || info.versionName
                            .startsWith("V4.0.5."))) {
                return true;
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }

    /**
     * 判断推送引擎是否安装
     */
    public static boolean isPushEngineInstalled(Context context) {

        try {
            // An absent package raises NameNotFoundException, which is swallowed so the method
            // returns false.
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(EX_PACKAGE_NAME,
                    PackageManager.GET_ACTIVITIES);
            if ((packageInfo != null) && (packageInfo.packageName != null)) {
                return true;
            }
        } catch (NameNotFoundException e) {

        }
        return false;
    }

    public static boolean isOldPushEngineInstalled(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
                    EX_PACKAGE_NAME_OLD, PackageManager.GET_ACTIVITIES);
            if ((packageInfo != null) && (packageInfo.packageName != null)) {
                return true;
            }
        } catch (NameNotFoundException e) {

        }
        return false;
    }

    public static String getPublicKey(byte[] cert) {
        try {
            CertificateFactory certFactory = CertificateFactory.getInstance("X.509");
            X509Certificate certificate = (X509Certificate) certFactory
                    .generateCertificate(new ByteArrayInputStream(cert));

            // The modulus is cut out of the key's toString text, so the result depends on that
            // text format. Two layouts are tried: "modulus: " ending at a newline, or "modulus="
            // ending at a comma.
            String pub = (certificate).getPublicKey().toString();
            LogUtil.i(TAG, "publickey:" + pub);
            int start = pub.indexOf("modulus: ");

            // Only a marker found after position 0 counts. If neither marker is found, the whole
            // key string is hashed.
            if (start > 0) {
                pub = pub.substring(start + "modulus: ".length(),
                        pub.indexOf("\n", pub.indexOf("modulus:")));
            } else {
                start = pub.indexOf("modulus=");
                if (start > 0) {
                    pub = pub.substring(start + "modulus=".length(),
                            pub.indexOf(",", pub.indexOf("modulus=")));
                    LogUtil.i(TAG, "sub publickey:" + pub);
                }
            }
            // Returns the 16-hex-character digest from MD5, or null when the certificate bytes
            // cannot be parsed.
            String ret = MD5(pub);
            return ret;
        } catch (CertificateException e) {
            LogUtil.d(TAG, e.getMessage());
            return null;
        }
    }

    public static boolean isNeedUpgrade(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(APK_NAME_LENOVOID,
                    PackageManager.GET_SIGNATURES);
            // Returns false only when the installed package's version is at least V4.1.9. A
            // missing package, or a version that cannot be parsed, returns true.
            if ((info != null) && (compareVersion(info.versionName, "V4.1.9"))) {
                return false;
            }
        } catch (Exception e) {
            return true;
        }
        return true;
    }

    public static boolean isEmaiName(String str) {
        if (str != null && str.contains("@")) {
            return true;
        } else {

            return false;
        }
    }

    public static boolean isFailed(String status) {
        // Null or empty status counts as failure.
        if (TextUtils.isEmpty(status)) {
            return true;
        }
        // Non-empty status needs at least three characters. A prefix of USS in any case, such as
        // "uss_101", marks failure.
        String trim_status = status.substring(0, 3);
        if (trim_status.equalsIgnoreCase("USS")) {
            return true;
        }
        return false;
    }

    public static boolean isCalledByAPK(Context context) {
        if (APK_NAME_LENOVOID.equals(context.getPackageName())) {
            return true;
        } else {
            return false;
        }
    }

    public static int getOnkeyLoginTimes(Context context) {
        int times = 0;
        int tempTimes = 0;

        try {
            // The context is cast to Activity. A non-Activity context, or any settings error,
            // makes the method return 0.
            tempTimes = Settings.System.getInt(((Activity) context).getContentResolver(),
                    Utility.getOneKeyLoginTimesKeyInOneDay(), 0);

        } catch (Exception e) {
            return times;
        }

        times = tempTimes;
        return times;
    }

    public static String getOneKeyLoginTimesKeyInOneDay() {
        Calendar calendar = Calendar.getInstance();
        // Year, zero-based month and day are joined without separators, so the key changes each
        // day and old counters are simply no longer read.
        return "LenovoID_" + calendar.get(Calendar.YEAR) + calendar.get(Calendar.MONTH)
                + calendar.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * Returns true when referencedVesion is greater than or equal to desVersion. The first
     * character of each is dropped, the rest is split on dots, and the first three numeric parts
     * are compared in order.
     */
    private static boolean compareVersion(String referencedVesion, String desVersion) {
        if (TextUtils.isEmpty(referencedVesion) || TextUtils.isEmpty(desVersion)) {
            return false;
        }

        // Both strings must start with a one-character prefix such as V, and then have at least
        // three dot-separated integers. A non-numeric part throws NumberFormatException to the
        // caller.
        String inner = referencedVesion.substring(1);
        String dess = desVersion.substring(1);
        LogUtil.i(TAG, "=======================================innner:" + inner);
        LogUtil.i(TAG, "=======================================innner:" + dess);
        String[] innerver = inner.split("[.]");
        String[] deves = dess.split("[.]");
        LogUtil.i(TAG, "=======================================inners[0]:" + innerver[0]);
        LogUtil.i(TAG, "=======================================dess[0]:" + deves[0]);
        int minVersionLength = 3;

        if (innerver.length < minVersionLength || deves.length < minVersionLength) {
            return false;
        }
        // Example: referenced V4.2.0 against V4.1.9. The first parts tie at 4, and 1 < 2 at the
        // second part, so the result is true. Against V4.1.8, the third part has 9 > 8, both
        // branches fail, and the result is false.
        if (Integer.valueOf(deves[0]) < Integer.valueOf(innerver[0]))
            return true;
        else if (Integer.valueOf(deves[0]) > Integer.valueOf(innerver[0]))
            return false;

        if (Integer.valueOf(deves[1]) < Integer.valueOf(innerver[1]))
            return true;
        else if (Integer.valueOf(deves[1]) > Integer.valueOf(innerver[1]))
            return false;

        if (Integer.valueOf(deves[2]) < Integer.valueOf(innerver[2]))
            return true;
        else if (Integer.valueOf(deves[2]) <= Integer.valueOf(innerver[2]))
            return true;

        return false;
    }

    private static String MD5(String str) {
        MessageDigest messageDigest = null;
        String defaultMd5 = "";
        try {
            messageDigest = MessageDigest.getInstance("MD5");

        } catch (NoSuchAlgorithmException e) {
            LogUtil.d(TAG, e.getMessage());
        }
        // Returns null when MD5 is unavailable or UTF-8 encoding fails.
        if (null == messageDigest) {
            return null;
        }
        try {
            messageDigest.update(str.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
        byte[] byteArray = messageDigest.digest();

        int back16 = 16;
        StringBuffer md5 = new StringBuffer();
        for (int i = 0; i < byteArray.length; i++) {
            // Single hex digits get a leading zero so each byte gives two characters, making 32
            // characters for the 16-byte digest.
            if ((0xFF & byteArray[i]) < back16) {
                md5.append("0");
            }
            md5.append(Long.toString(0xFF & byteArray[i], back16));
        }
        // Keeps hex characters 8 to 23, the middle 16, which cover digest bytes 4 to 11.
        defaultMd5 = md5.toString().substring(8, 24);
        return defaultMd5;
    }

    public static int dip2px(Context context, float dip) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncation rounds to the nearest pixel. For example, density 1.5 and 7
        // dip give 10.5 + 0.5, which truncates to 11.
        return (int) (dip * scale + 0.5f);
    }

    public static int px2dip(Context context, float px) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Rounds the same way. For example, 10 px at density 1.5 gives 6.67 + 0.5, which truncates
        // to 7.
        return (int) (px / scale + 0.5f);
    }

    public static void startMineWebView(Context context, String url) {
        Intent intent = new Intent(context, HomeHtmlActivity.class);
        intent.putExtra("EXTRA_BBS_URL", url);
        // NEW_TASK allows starting the activity from a non-Activity context such as an application
        // context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void startDefaultBrowser(Context context, String url) {
        try {
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            // Any failure to start, such as no activity handling the URI, is logged and ignored.
            intent.setData(Uri.parse(url));
            context.startActivity(intent);
        } catch (Exception e) {
            LogUtil.d(TAG, e.getMessage());
        }

    }

    public static boolean isPhoneDevice(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        double x = Math.pow(dm.widthPixels, 2);
        double y = Math.pow(dm.heightPixels, 2);
        // Divides the diagonal in pixels by 160 × density to estimate inches. For example,
        // 1080×1920 at density 3 gives about 2203 / 480 ≈ 4.6, which counts as a phone.
        double screenInches = Math.sqrt(x + y) / (160 * dm.density);
        return screenInches < 7;
    }

    public static long getUTCCurrentSeconds() {
        Time time = new Time();
        time.setToNow();
        // toMillis gives epoch milliseconds, which do not depend on the time zone; dividing by
        // 1000 gives whole seconds since the epoch.
        return time.toMillis(false) / 1000;
    }

    public static List isExistBroadcaseAction(Context context, String action) {
        List list = null;
        try {
            Intent intent = new Intent(action);
            PackageManager pm = context.getPackageManager();
            // Matches activities, not broadcast receivers, for the action. The result is null when
            // the query throws.
            list = pm.queryIntentActivities(intent, 0);

        } catch (Exception e) {
        }
        return list;
    }

    public static String getChannelString(Context context) {
        String packageName = null;
        String sourceDir = null;
        try {
            packageName = context.getPackageName();
            // publicSourceDir is the path of the installed APK, whose trailing bytes are searched
            // for the channel tag.
            sourceDir = context.getPackageManager().getPackageInfo(packageName, 0).applicationInfo.publicSourceDir;
        } catch (NameNotFoundException e) {
            return null;
        }

        RandomAccessFile accessFile = null;
        byte[] bytes = null;
        try {
            bytes = new byte[TAG_MAX_LENGTH];
            accessFile = new RandomAccessFile(sourceDir, "r");
            long accessFileLen = accessFile.length();

            // Files of 64 bytes or fewer return null. Otherwise the search moves backward one byte
            // at a time, from 9 bytes before the end down to 63 bytes before it, so only tags
            // starting in that tail window are found.
            if (accessFileLen > TAG_MAX_LENGTH) {
                long currentPosition = accessFileLen - 9;
                while (true) {
                    if (currentPosition <= accessFileLen - TAG_MAX_LENGTH) {
                        break;
                    }
                    accessFile.seek(currentPosition);
                    // Reads from the current position up to the end of the file, at most 64 bytes.
                    // For example, at 20 bytes before the end, readSize is 20.
                    int readSize = (int) Math.min(TAG_MAX_LENGTH, accessFileLen - currentPosition);
                    accessFile.read(bytes, 0, readSize);
                    // The whole 64-byte buffer is decoded, but the substring below stops at
                    // readSize. The 9 skipped characters are the length of CHANNEL_TAG, so a tag
                    // at 20 bytes before the end yields 11 channel characters.
                    String channel = new String(bytes);
                    if (channel.startsWith(CHANNEL_TAG)) {
                        channel = channel.substring(9, readSize);
                        return channel;
                    }

                    currentPosition--;
                }
            } else {
                return null;
            }
        } catch (FileNotFoundException e) {
        } catch (IOException e) {

        } finally {
            try {
                // Closing in finally releases the file on every path, including the early return
                // of a found channel.
                if (accessFile != null)
                    accessFile.close();
            } catch (Exception e) {

            }
        }
        return null;
    }

    public static void setType(int type) {
        mType = type;
    }

    /**
     * Both flag checks read the shared mType, so a setType call anywhere in the process changes
     * their results everywhere.
     */
    public static boolean isAPP() {
        return mType == TYPE_APP;
    }

    public static boolean isGame() {
        return mType == TYPE_GAME;
    }

    public static int getTargetSdk(Context context) {
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(),
                    PackageManager.GET_ACTIVITIES);
            // Returns 0 when the package info or application info is missing or the package is not
            // found.
            if (packageInfo == null || packageInfo.applicationInfo == null) {
                return 0;
            }
            return packageInfo.applicationInfo.targetSdkVersion;
        } catch (NameNotFoundException e) {
            return 0;
        }
    }

    public static boolean isDebug() {
        return false;
    }

    /**
     * Whether the app is built for CTA review (boolean meta-data com.lenovo.lsf.cta): then the
     * pay screens ask before a bank card charge.
     */
    public static boolean isCTA(Context context) {
        try {
            Bundle bundle = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData;
            // A missing meta-data bundle, a missing key or any lookup error gives false.
            return bundle != null && bundle.getBoolean("com.lenovo.lsf.cta");
        } catch (Exception e) {
            return false;
        }
    }
}
