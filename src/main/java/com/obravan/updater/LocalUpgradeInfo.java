/*
 * Holds a record of a downloaded update package (version code, file path, MD5, description and an
 * ignored flag) and persists it in the private upgrade_info shared preferences. isReady decides
 * whether the stored package can serve the latest UpdateInfo by checking, in turn, the record, the
 * version, the file's presence, its size and its MD5. Static helpers save, load and blank the
 * record. They also separately remember one version code whose patch failed, under its own key in
 * the same preferences.
 */
package com.obravan.updater;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;

public class LocalUpgradeInfo {
    private static final String TAG = "Landlord";
    /**
     * Zero means no record, because isValid requires a positive value.
     */
    private int versionCode = 0;
    private String fileName = null;
    private String md5 = null;
    private String desc = null;
    private boolean isIngored = false;

    public LocalUpgradeInfo() {
    }

    public LocalUpgradeInfo(int versionCode, String fileName, String md5, String desc, boolean isIngored) {
        this.versionCode = versionCode;
        this.fileName = fileName;
        this.md5 = md5;
        this.desc = desc;
        this.isIngored = isIngored;
    }

    public boolean isIngored() {
        return this.isIngored;
    }

    public void setIngored(boolean ingored) {
        this.isIngored = ingored;
    }

    public int getVersionCode() {
        return this.versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public String getFileName() {
        return this.fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getMd5() {
        return this.md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public String getDesc() {
        return this.desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    @Override
    public String toString() {
        return "VersionCode = " + this.versionCode + " / FileName = " + this.fileName + " / MD5 = " + this.md5 + " / ignored = " + this.isIngored;
    }

    /**
     * A cleared record (0 and empty strings) and a record loaded with missing keys both fail here.
     */
    private boolean isValid() {
        return this.versionCode > 0 && !TextUtils.isEmpty(this.fileName) && !TextUtils.isEmpty(this.md5);
    }

    /**
     * latestUpdateInfo must be non-null; the checks stop at the first failure, so an invalid,
     * out-of-date or missing package is never hashed.
     */
    public boolean isReady(UpdateInfo latestUpdateInfo) {
        if (!isValid()) {
            Log.d(TAG, "Local Update Info is invalid.");
            return false;
        }

        if (getVersionCode() != latestUpdateInfo.getLatestVersionCode()) {
            Log.d(TAG, "Local Update Version is out of date");
            return false;
        }

        // The stored file name is opened directly as a path.
        File file = new File(getFileName());
        if (!file.exists()) {
            Log.d(TAG, "Local Update File is not Found");
            return false;
        }

        long fileSize = file.length();
        Log.d(TAG, "Check for Local Update Package...");
        boolean isSizeOK = (fileSize == latestUpdateInfo.getFullpackSize());
        // The stored MD5 must equal the expected one and the size must already match before the
        // file itself is hashed, since && stops at the first false; every comparison ignores case.
        boolean isMd5OK = this.md5.equalsIgnoreCase(latestUpdateInfo.getFullpackMd5())
                && isSizeOK && SignUtils.getMD5(file).equalsIgnoreCase(latestUpdateInfo.getFullpackMd5());
        Log.d(TAG, "File Size Validation : " + isSizeOK + " => " + fileSize + " / " + latestUpdateInfo.getFullpackSize());
        Log.d(TAG, "File MD5  Validation : " + isMd5OK + " => " + this.md5 + " / " + latestUpdateInfo.getFullpackMd5());
        if (isSizeOK && isMd5OK) {
            Log.d(TAG, "Local Patch is Ready for service");
            return true;
        }

        Log.d(TAG, "File Validation Fail");
        return false;
    }

    public static void clearUpgradeInfo(Context context) {
        // Overwrites the keys rather than removing them, using values that make isValid return
        // false.
        saveUpgradeInfo(context, new LocalUpgradeInfo(0, "", "", "", false));
    }

    public static void saveUpgradeInfo(Context context, LocalUpgradeInfo upgradeInfo) {
        try {
            SharedPreferences.Editor editor = context.getSharedPreferences("upgrade_info", Context.MODE_PRIVATE).edit();
            editor.putInt("version_code", upgradeInfo.getVersionCode());
            editor.putString("file_name", upgradeInfo.getFileName());
            editor.putString("file_md5", upgradeInfo.getMd5());
            editor.putString("desc", upgradeInfo.getDesc());
            editor.putBoolean("ignored", upgradeInfo.isIngored());
            // commit writes synchronously on the calling thread; any exception is only printed.
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Missing keys load as 0, null or false, which gives a record that isValid rejects; the method
     * returns null only when reading throws.
     */
    public static LocalUpgradeInfo loadLatestUpgradeInfo(Context context) {
        try {
            LocalUpgradeInfo upgradeInfo = new LocalUpgradeInfo();
            SharedPreferences preferences = context.getSharedPreferences("upgrade_info", Context.MODE_PRIVATE);
            upgradeInfo.setVersionCode(preferences.getInt("version_code", 0));
            upgradeInfo.setFileName(preferences.getString("file_name", null));
            upgradeInfo.setMd5(preferences.getString("file_md5", null));
            upgradeInfo.setDesc(preferences.getString("desc", null));
            upgradeInfo.setIngored(preferences.getBoolean("ignored", false));
            Log.d(TAG, "Local Upgrade Info : " + upgradeInfo.toString());
            return upgradeInfo;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Compares against the single stored failed version; with nothing saved the stored value is 0,
     * so asking about version 0 returns true.
     */
    public static boolean isPatchFailed(Context context, int versionCode) {
        try {
            int failedVersionCode = context.getSharedPreferences("upgrade_info", Context.MODE_PRIVATE).getInt("patch_failed_version",  0);
            return failedVersionCode == versionCode;
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "Load Download Info Error : " + e.getMessage());
            return false;
        }
    }

    /**
     * Only one failed version is kept, and saving another replaces it.
     */
    public static void savePatchFailedVersion(Context context, int versionCode) {
        try {
            SharedPreferences.Editor editor = context.getSharedPreferences("upgrade_info", Context.MODE_PRIVATE).edit();
            editor.putInt("patch_failed_version", versionCode);
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
