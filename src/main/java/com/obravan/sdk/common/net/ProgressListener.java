package com.obravan.sdk.common.net;

import com.obravan.updater.LocalUpgradeInfo;

public interface ProgressListener {
    /** total is -1 when the server sends no length. */
    void onDownloadProgress(long downloaded, long total);

    void onDownloadFinished();

    void onDownloadFailed();

    void onValidationFailed();

    void onMergeFailed();

    void onReadyToInstall(LocalUpgradeInfo localUpgradeInfo);
}
