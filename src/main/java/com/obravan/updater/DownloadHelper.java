/*
 * Fetches an APK into an app cache folder, checks it against an optional MD5 and hands it to
 * ApkUtils for install, reporting each stage to the listener as an event code. A cached file that
 * already matches the MD5 skips the download entirely. Otherwise the download, verification and
 * install run on a new background thread. The returned int reflects only what was decided before
 * that thread starts: EVENT_DOWNLOAD_START means an install or download was started, and negative
 * codes are early failures. Listener events sent from the thread arrive off the calling thread.
 */
package com.obravan.updater;

import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.obravan.ISimpleEventListener;
import com.obravan.app.GameActivity;
import com.obravan.sdk.common.net.HttpUtils;
import com.obravan.sdk.common.net.ProgressListener;

import java.io.File;

public class DownloadHelper {
    /**
     * Negative codes are failures and positive codes are stages; the same values serve both as
     * return codes and as listener event types.
     */
    public static final int EVENT_DOWNLOAD_ERROR = -1;
    public static final int EVENT_DOWNLOAD_VERIFY_FAIL = -2;
    public static final int EVENT_INSTALL_ERROR = -3;

    public static final int EVENT_DOWNLOAD_START = 1;
    public static final int EVENT_DOWNLOAD_PROGRESS = 2;
    public static final int EVENT_DOWNLOAD_SUCCESS = 3;
    public static final int EVENT_INSTALL_START = 4;

    private static final String TAG = "Landlord";

    public static int downloadAndInstallApp(final GameActivity activity,
           final String url, final String fileName, final String md5Code,
           final ISimpleEventListener eventListener) {
        if (activity == null || TextUtils.isEmpty(url) || TextUtils.isEmpty(fileName))
            return EVENT_DOWNLOAD_ERROR;

        // A null path means no cache folder could be resolved or created, and this is reported as
        // a verify failure rather than a download error.
        final String localFilePath = getLocalFilePath(activity, fileName);
        if (TextUtils.isEmpty(localFilePath))
            return EVENT_DOWNLOAD_VERIFY_FAIL;

        // Null here covers a missing file, a mismatch and an empty md5Code, so without an expected
        // MD5 the file is always downloaded again.
        File localFile = checkLocalFile(localFilePath, md5Code);
        if (localFile != null) {
            Log.d(TAG, "Local File is Ready for install => " + url + " => " + localFilePath);
            if (eventListener != null)
                eventListener.onEvent(EVENT_INSTALL_START, null);

            // A successful install from the cached file returns EVENT_DOWNLOAD_START, the same
            // code as a started download.
            if (ApkUtils.installApk(activity, localFile.getAbsolutePath()))
                return EVENT_DOWNLOAD_START;
            if (eventListener != null)
                eventListener.onEvent(EVENT_INSTALL_ERROR, null);
            return EVENT_INSTALL_ERROR;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Log.d(TAG, "Start Download => " + url + " => " + localFilePath);
                    if (eventListener != null)
                        eventListener.onEvent(EVENT_DOWNLOAD_START, null);

                    // downloadFile runs on this worker thread, and the rest of the method checks
                    // the path it returns; an empty result is treated as failure.
                    String filePath = HttpUtils.downloadFile(activity, url, localFilePath, new ProgressListener() {
                        // Holds the last reported percentage for this download so that progress
                        // reports can be throttled.
                        private int progress = 0;

                        @Override
                        public void onReadyToInstall(LocalUpgradeInfo info) {
                        }

                        @Override
                        public void onMergeFailed() {
                        }

                        @Override
                        public void onValidationFailed() {
                        }

                        @Override
                        public void onDownloadProgress(long downSize, long fileSize) {
                            // Zero or unknown sizes are skipped, which also avoids dividing by
                            // zero.
                            if (eventListener != null && downSize > 0 && fileSize > 0) {
                                // Multiplying as a long before dividing keeps precision: 350 of
                                // 1000 bytes gives 35.
                                int progressValue = (int)(downSize * 100 / fileSize);
                                // Reports only after a gain of at least ten points or at
                                // completion; with 20 last reported, 29 is dropped, while 35 is
                                // sent and stored.
                                if (progressValue - this.progress >= 10 || progressValue == 100) {
                                    eventListener.onEvent(EVENT_DOWNLOAD_PROGRESS, String.valueOf(progressValue));
                                    this.progress = progressValue;
                                }
                            }
                        }

                        @Override
                        public void onDownloadFinished() {
                        }

                        @Override
                        public void onDownloadFailed() {
                        }
                    });

                    Log.d(TAG, "Download Finished => " + filePath);
                    if (TextUtils.isEmpty(filePath)) {
                        if (eventListener != null)
                            eventListener.onEvent(EVENT_DOWNLOAD_ERROR, null);
                        return;
                    }

                    File file = new File(filePath);
                    if (!file.exists() || !file.isFile() || !file.canRead()) {
                        Log.e(TAG, "Download File Error => " + filePath);
                        if (eventListener != null)
                            eventListener.onEvent(EVENT_DOWNLOAD_ERROR, null);
                        return;
                    }

                    // Without an expected MD5 this check is skipped, and any readable file goes on
                    // to install.
                    if (!TextUtils.isEmpty(md5Code)) {
                        String fileMD5Code = SignUtils.getMD5(file);
                        if (TextUtils.isEmpty(fileMD5Code) || !fileMD5Code.equalsIgnoreCase(md5Code)) {
                            Log.e(TAG, "Download Verify Fail : " + fileMD5Code + " <> " + md5Code);
                            if (eventListener != null)
                                eventListener.onEvent(EVENT_DOWNLOAD_VERIFY_FAIL, null);

                            // The mismatched file is deleted so that it is not left in the cache
                            // folder.
                            file.delete();
                            return;
                        }
                    }

                    // Success and install-start are sent back to back before the installer is
                    // launched.
                    if (eventListener != null) {
                        eventListener.onEvent(EVENT_DOWNLOAD_SUCCESS, null);
                        eventListener.onEvent(EVENT_INSTALL_START, null);
                    }

                    if (!ApkUtils.installApk(activity, filePath) && eventListener != null)
                        eventListener.onEvent(EVENT_INSTALL_ERROR, null);
                } catch (Exception e) {
                    // Any exception on the thread, including one thrown by the listener inside the
                    // try, ends as a single download error event.
                    Log.e(TAG, "downloadAndInstall Error => " + e.getMessage(), e);
                    if (eventListener != null)
                        eventListener.onEvent(EVENT_DOWNLOAD_ERROR, null);
                }
            }
        }).start();

        return EVENT_DOWNLOAD_START;
    }

    /**
     * Returns the cached file only when it is readable and its MD5 matches, ignoring case; a file
     * that is present but mismatched is deleted first.
     */
    private static File checkLocalFile(String localFilePath, String localMD5Code) {
        if (TextUtils.isEmpty(localFilePath) || TextUtils.isEmpty(localMD5Code))
            return null;

        File localFile = new File(localFilePath);
        if (localFile.exists() && localFile.isFile() && localFile.canRead()) {
            String fileMD5 = SignUtils.getMD5(localFile);
            if (TextUtils.isEmpty(fileMD5) || !fileMD5.equalsIgnoreCase(localMD5Code)) {
                localFile.delete();
            } else {
                return localFile;
            }
        }

        return null;
    }

    private static String getLocalFilePath(GameActivity activity, String fileName) {
        String fileCachePath = null;

        // External storage is used when it is mounted or built in; the app's external cache is
        // tried first, and the public Downloads folder is the fallback when that yields no path.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) || !Environment.isExternalStorageRemovable()) {
            try {
                // getExternalCacheDir can return null, and the catch leaves the path empty in that
                // case.
                fileCachePath = activity.getExternalCacheDir().getAbsolutePath();
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (TextUtils.isEmpty(fileCachePath)) {
                try {
                    fileCachePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            try {
                // Otherwise the internal cache directory is used.
                fileCachePath = activity.getCacheDir().getAbsolutePath();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (TextUtils.isEmpty(fileCachePath)) {
            Log.e(TAG, "Local File Cache Path Not accessable.");
            return null;
        }

        // Files live in an obravan subfolder of the chosen directory, created on demand; a
        // fileName of app.apk gives obravan/app.apk under that root.
        String fileFolder = fileCachePath + File.separator + "obravan";
        try {
            File localFolder = new File(fileFolder);
            if (!localFolder.exists())
                if (!localFolder.mkdirs()) {
                    Log.e(TAG, "Local FilePath Create Error => " + fileFolder);
                    return null;
                }
        } catch (Exception e) {
            Log.e(TAG, "Create local cache fold failed => " + fileFolder + " : " + e.getMessage());
            return null;
        }

        return fileFolder + File.separator + fileName;
    }
}
