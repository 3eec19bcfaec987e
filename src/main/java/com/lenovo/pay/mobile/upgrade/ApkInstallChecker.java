/*
 * Checks whether the companion app is installed, correctly signed and current, and reports the
 * result to an IApkCheckResultCallback. checkApk stores the callback and either requests login
 * info first through LoginInfoCallback or copies version data from the cached login info and runs
 * evaluateInstallState, which sends code 5000 or shows an update dialog. startInstall opens the
 * installer for the downloaded file, registers a package broadcast receiver and starts a 20-second
 * InstallTimer whose expiry sends 5001. sendResult posts these codes to a ResultHandler on the
 * main looper, which turns them into onResult(1) or onResult(0).
 */
package com.lenovo.pay.mobile.upgrade;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.lenovo.lsf.pay.utils.LogUtil;
import com.lenovo.pay.api.IApkCheckResultCallback;
import com.lenovo.pay.mobile.ui.DialogBuilder;
import com.lenovo.pay.mobile.ui.ProcessDialog;
import com.lenovo.pay.mobile.utils.ResourceProxy;
import com.lenovo.pay.mobile.utils.ToolUtils;
import com.lenovo.pay.service.LoginInfoManager;
import com.lenovo.pay.service.message.request.LoginInfoRequest;

import java.io.File;

/**
 * 检测中安全控件是否存在
 */

public class ApkInstallChecker {
    /**
     * Shared instance; getInstance only swaps its context, so resultCallback, the version fields
     * and the handler persist between calls.
     */
    private static ApkInstallChecker instance;
    Context context;
    IApkCheckResultCallback resultCallback;
    private Handler resultHandler;

    private ApkInstallChecker(Context context) {

        this.context = context;
        if (resultHandler == null){
            // Bound to the main looper so results reach the callback on the UI thread whichever
            // thread calls sendResult.
            resultHandler = new ResultHandler(this,context.getMainLooper());
        }
    }

    /**
     * Not synchronized; each later call replaces the stored context, which is used for dialogs,
     * the receiver and the Activity casts in checkApk.
     */
    public static ApkInstallChecker getInstance(Context context) {

        if (instance == null) {
            instance = new ApkInstallChecker(context);
        } else {
            instance.context = context;
        }

        return instance;
    }

    /**
     * Copied from login info in checkApk and passed to ToolUtils.isApkUpdate.
     */
    long baseVersionCode;
    long updateVersionCode;
    long baseNewVersionCode;
    String downloadUrl;
    /**
     * Set by InstallTimer when the install wait expires.
     */
    boolean timedOut = false;
    int installType = 0;//0:lenovoid  1:ZUK

    boolean forcedUpdate = false;


    /**
     * Expects the APK for the current installType to be saved already at the path built below;
     * ApkUpgrader.startUpgrade builds the same file names. The wait dialog is closed by
     * InstallTimer on timeout.
     */
    final void startInstall() {

        ProcessDialog.show(context,
                ResourceProxy.getString(context, "com_lenovo_pay_intallupdate_wait_text"));

        // Total time and interval are both 20 seconds, so onFinish is the only event that matters;
        // it unregisters the receiver and reports 5001.
        timeoutTimer = new InstallTimer(this, 1000 * 20, 1000 * 20);
        timeoutTimer.start();

        if (receiver == null) {
            receiver = new PackageReceiver(this);
        }
        // Registered before the installer starts so add, replace or remove broadcasts during
        // installation reach the receiver.
        registerPackageReceiver();
        String myApkPath = "";
        // Type 0 files are named per version, type 1 uses a fixed name; any other installType
        // leaves the path empty.
        if (installType == 0) {
            myApkPath = Environment.getExternalStorageDirectory() + File.separator + updateVersionCode + "lenovoid.apk";
        } else if (installType == 1) {
            myApkPath = Environment.getExternalStorageDirectory() + File.separator + "4202074zukid.apk";
        }

        ToolUtils.startInstall(context, myApkPath);
    }

    public void checkApk(IApkCheckResultCallback callback) {

        // When login info is missing the context must be an Activity, because of the casts below.
        resultCallback = callback;

        if (LoginInfoManager.getLoginInfo() == null){
            LoginInfoRequest request = new LoginInfoRequest();
            int tipResId =  ResourceProxy.getString(context, "com_lenovo_pay_get_login_info_text");
            LoginInfoManager.getInstance().requestLoginInfo((Activity)context, request, new LoginInfoCallback(this, (Activity)context, tipResId));
        }else{
            // If reading login info throws, the version fields keep their previous values and
            // evaluation still runs.
            try {
                baseVersionCode = LoginInfoManager.getLoginInfo().getBaseVersionCode();
                baseNewVersionCode = LoginInfoManager.getLoginInfo().getBaseNewVersionCode();
                updateVersionCode = LoginInfoManager.getLoginInfo().getUpdateVersionCode();
                downloadUrl = LoginInfoManager.getLoginInfo().getDownLoadUrl();
                forcedUpdate = LoginInfoManager.getLoginInfo().isForcedUpdate();
            } catch (Exception e) {}

            evaluateInstallState();
        }
    }

    final void evaluateInstallState() {
        // Only the isSignatureOK branch compares versions and sets installType 0; the
        // isZukSignatureOK branch sets installType 1 and asks isZukApkCanPay instead. In the
        // remaining installed case every path sends 5000, whatever the signature or network
        // result; not being installed leads to the update dialog.
        if (ToolUtils.isApkInstall(context)) { // apk是否安装成功

            if (ToolUtils.isSignatureOK(context)) { // 检查apk是否是新签名
                installType = 0;
                //检查apk是否是最新版
                if (!ToolUtils.isApkUpdate(context, baseVersionCode,
                        updateVersionCode, baseNewVersionCode, forcedUpdate)) {
                    LogUtil.e("CheckApkInstall", "LENOVOAPK_INSTALL_SUCCESS");
                    sendResult(5000);
                } else {

                    showDownloadTip();
                }
            } else {
                //zuk则检查签名
                if (ToolUtils.isZukSignatureOK(context)) {
                    installType = 1;
                    if (ToolUtils.isZukApkCanPay(context)) {
                        LogUtil.e("CheckApkInstall",
                                "zuk LENOVOAPK_INSTALL_SUCCESS");
                        sendResult(5000);
                    } else {
                        showDownloadTip();
                    }
                } else {
                    if (ToolUtils.isNewSignatureOK(context)) {
                        LogUtil.e("CheckApkInstall",
                                "NewSignature LENOVOAPK_INSTALL_SUCCESS");
                        sendResult(5000);
                    } else {
                        // 如果无网络，不再提示更新
                        if (ToolUtils.isNetworkAvailable(context)) {
                            sendResult(5000);
                        } else {
                            // 无网络，提示安装成功
                            LogUtil.e("CheckApkInstall",
                                    "moto LENOVOAPK_INSTALL_SUCCESS");
                            sendResult(5000);
                        }
                    }
                }
            }
        } else {
            showDownloadTip();
        }
    }

    CountDownTimer timeoutTimer;


    private void showDownloadTip() {
        // The message defaults to the general update text and switches to the zuk text only for a
        // zuk-signed install. Back cannot dismiss the dialog, a cancel button appears only off
        // Wi-Fi, and clicks go to UpdateTipClickListener.
        LogUtil.e("CheckApkInstall", "showDownLoadTip");
        String msg = context.getResources().getString(
                ResourceProxy.getString(context, "com_lenovo_pay_update_tip_text"));
        if (ToolUtils.isSignatureOK(context)) {
            msg = context.getResources().getString(
                    ResourceProxy.getString(context, "com_lenovo_pay_update_tip_text"));
        } else {
            if (ToolUtils.isZukSignatureOK(context)) {
                msg = context.getResources().getString(
                        ResourceProxy.getString(context, "com_lenovo_pay_zuk_update_tip_text"));
            }
        }

        boolean showCancel = !ToolUtils.isWifi(context);

        DialogBuilder builder = new DialogBuilder(context);
        builder.setTitle(context.getResources().getString(
                ResourceProxy.getString(context, "com_lenovo_pay_update_title_text")))
                .setMessage(msg)
                .setConfirmText(context.getResources().getString(
                        ResourceProxy.getString(context, "com_lenovo_pay_update_btn_text")))
                .setShowCancel(showCancel).setCancelable(false).setOnClickListener(new UpdateTipClickListener(this)).show();
    }

    /**
     * Builds a fresh filter on each call; startInstall creates the receiver before calling this.
     */
    public void registerPackageReceiver() {

        packageFilter = new IntentFilter();
        packageFilter.addDataScheme("package");
        packageFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        packageFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        packageFilter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        context.registerReceiver(receiver, packageFilter);
    }

    /**
     * Nulling receiver makes a second call a no-op and lets startInstall create a new one; errors
     * from unregistering are only printed.
     */
    public void unregisterPackageReceiver() {

        try {
            if (receiver != null) {
                context.unregisterReceiver(receiver);
                receiver = null;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private IntentFilter packageFilter;
    private PackageReceiver receiver;


    /**
     * 发送异步处理
     */
    void sendResult(int result) {

        // ResultHandler turns 5000 into onResult(1) and 5001 into onResult(0); other values do
        // nothing there.
        Message msg = resultHandler.obtainMessage();
        msg.what = result;
        resultHandler.sendMessage(msg);
    }
}
