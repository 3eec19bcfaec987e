/*
 * Routes HttpDownloadThread events to an ApkUpgrader: state 0 closes the dialog, optionally opens
 * the installer and reports success; state 8 updates the progress bar; any other state closes the
 * dialog and reports that state as a failure.
 */
package com.lenovo.pay.mobile.upgrade;

import com.lenovo.pay.mobile.ui.ProgressBarDialog;
import com.lenovo.pay.mobile.utils.HttpDownloadCallback;
import com.lenovo.pay.mobile.utils.HttpDownloadData;

class UpgradeDownloadCallback implements HttpDownloadCallback {

    final ApkUpgrader upgrader;
    final boolean openAfterDownload;


    UpgradeDownloadCallback(ApkUpgrader upgrader, boolean openAfterDownload) {

        this.upgrader = upgrader;
        this.openAfterDownload = openAfterDownload;
    }

    @Override
    public void finishCallback(HttpDownloadData download, int connState) {

        // dismissDialog nulls downloadData, so events after success or failure are dropped.
        if (upgrader.downloadData == null) {

            return;
        }

        switch (connState) {

            case 0:
                upgrader.dismissDialog();

                if (openAfterDownload) {
                    ApkUpgrader.openApkFile(upgrader.context, download.getFileSavePath());
                }

                upgrader.notifySuccess();
                break;

            // 下载进度更新
            case 8:
                // Progress comes from the upgrader's download data, not from the event.
                int progress = upgrader.downloadData.getDownloadProgress();
                ProgressBarDialog.setProgress2(upgrader.context, progress);
                break;

            default:
                upgrader.dismissDialog();
                upgrader.notifyFailure(connState);
                break;
        }
    }
}
