/*
 * Downloads the APK for one of three types and optionally opens the system installer for it,
 * reporting through an ICallBack. startUpgrade reuses a file already at the type's target path,
 * otherwise starts an HttpDownloadThread whose progress and result arrive in
 * UpgradeDownloadCallback, which calls dismissDialog, openApkFile, notifySuccess or notifyFailure.
 * dismissDialog clears downloadData, and that null is what makes the callback ignore later events.
 * Callback code 0 means success; a failure passes on the download state code and shows an error
 * dialog.
 */
package com.lenovo.pay.mobile.upgrade;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import com.lenovo.lsf.pay.utils.LogUtil;
import com.lenovo.pay.mobile.activity.ICallBack;
import com.lenovo.pay.mobile.ui.DialogBuilder;
import com.lenovo.pay.mobile.ui.ProgressBarDialog;
import com.lenovo.pay.mobile.utils.HttpDownloadData;
import com.lenovo.pay.mobile.utils.HttpDownloadThread;
import com.lenovo.pay.mobile.utils.ResourceProxy;

import java.io.File;

public class ApkUpgrader {
    private int type = 0;//0:lenovoid   1:ZUK  2:MOTO
    Context context;
    HttpDownloadData downloadData;
    private String downloadUrl;
    private HttpDownloadThread downloadThread;
    private long updateVersionCode = 0;
    private ICallBack callback;

    /**
     * downloadUrl2 overrides the built-in address for types 0 and 1 only when non-empty; type 2
     * gets an empty URL, and any other type keeps the default set first.
     */
    public ApkUpgrader(Context activity, int type2, String downloadUrl2, long updateVersionCode) {
        context = activity;
        type = type2;
        this.downloadUrl = "https://update.example/download?ds=33247_3528482&rt=POL";
        this.updateVersionCode = updateVersionCode;
        if (type == 0) {
            downloadUrl = TextUtils.isEmpty(downloadUrl2) ? "https://update.example/download?ds=33247_3528482&rt=POL" : downloadUrl2;
        } else if (type == 1) {
            downloadUrl = TextUtils.isEmpty(downloadUrl2) ? "https://update.example/download?ds=32781_2508100&rt=POL" : downloadUrl2;
        } else if (type == 2) {
            downloadUrl = "";
        }
        LogUtil.i("UpgradeApk", "downloadurl==" + downloadUrl);
        LogUtil.i("UpgradeApk", "updateVersionCode==" + this.updateVersionCode);
    }

    public void startUpgrade(ICallBack callBack, final boolean executeInstall) {
        callback = callBack;
        String myPath = "";
        // Paths match those ApkInstallChecker.startInstall installs from; type 0 includes
        // updateVersionCode so each version has its own file. Other types leave the path empty,
        // which skips the reuse check.
        if (type == 0) {
            myPath = Environment.getExternalStorageDirectory() + File.separator + updateVersionCode + "lenovoid.apk";
        } else if (type == 1) {
            myPath = Environment.getExternalStorageDirectory() + File.separator + "4202074zukid.apk";
        }
        LogUtil.i("UpgradeApk", "myPath==" + myPath);

        // An existing file counts as already downloaded: no network access, immediate success.
        if (!TextUtils.isEmpty(myPath) && new File(myPath).exists()) {
            if (executeInstall) {
                openApkFile(context, myPath);
            }
            notifySuccess();
            return;
        }

        // The progress dialog is shown after the thread starts; UpgradeDownloadCallback updates
        // and closes it.
        downloadData = new HttpDownloadData(context, downloadUrl, myPath, 1);
        downloadData.setCallback(new UpgradeDownloadCallback(this, executeInstall));
        downloadThread = new HttpDownloadThread(downloadData);
        downloadThread.start();
        showDownloadingTip();
    }

    /**
     * Closing the dialog and nulling downloadData together end the download session as far as the
     * callback is concerned.
     */
    final void dismissDialog() {
        ProgressBarDialog.dismiss();
        if (downloadData != null) {
            downloadData = null;
        }
    }


    private void showDownloadingTip() {
        if (type == 0) {
            ProgressBarDialog.show(context, ResourceProxy.getString(context, "com_lenovo_pay_downloading_text"));
        } else if (type == 1) {
            ProgressBarDialog.show(context, ResourceProxy.getString(context, "com_lenovo_pay_zuk_downloading_text"));
        } else if (type == 2) {
            ProgressBarDialog.show(context, ResourceProxy.getString(context, "com_lenovo_pay_moto_downloading_text"));
        } else {
            ProgressBarDialog.show(context, ResourceProxy.getString(context, "com_lenovo_pay_downloading_text"));
        }
    }

    static void openApkFile(Context context, String path) {
        if (android.os.Build.VERSION.SDK_INT >= 24) {
            File apkFile = new File(path);
            // 7.0及以上
            if (!apkFile.getParentFile().exists()) {
                // Creates the parent directory before FileProvider is asked for a Uri.
                apkFile.getParentFile().mkdirs();
            }
            Uri fileUri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", apkFile);
            Intent install = new Intent(Intent.ACTION_VIEW);
            install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            install.setDataAndType(fileUri, "application/vnd.android.package-archive");
            context.startActivity(install);
        } else {
            Uri uri = Uri.fromFile(new File(path));
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            context.startActivity(intent);
        }
    }

    final void notifySuccess() {
        if (callback != null) {
            callback.onCallBack(0);
        }
    }

    final void notifyFailure(int result) {
        // From UpgradeDownloadCallback the code is any download state other than 0 or 8. The
        // message is chosen by type, keeping the general text for unknown types.
        if (callback != null) {
            callback.onCallBack(result);
        }

        String msg = context.getResources().getString(ResourceProxy.getString(context, "com_lenovo_pay_error_download_idapk_text"));
        if (type == 0) {
            msg = context.getResources().getString(
                    ResourceProxy.getString(context, "com_lenovo_pay_error_download_idapk_text"));
        } else if (type == 1) {
            msg = context.getResources().getString(
                    ResourceProxy.getString(context, "com_lenovo_pay_error_zuk_download_idapk_text"));
        } else if (type == 2) {
            msg = context.getResources().getString(
                    ResourceProxy.getString(context, "com_lenovo_pay_error_moto_download_idapk_text"));
        }
        new DialogBuilder(context).setMessage(msg).setShowCancel(false).setCancelable(false).setOnClickListener(new DownloadErrorClickListener(this)).show();
    }
}
