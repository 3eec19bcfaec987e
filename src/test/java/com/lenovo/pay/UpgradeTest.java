/*
 * Runs the pay SDK's payment-service check and its pay-plugin upgrade through their dialogs under
 * Robolectric. The first test makes one download fail by removing the network, then lets a second
 * download reach the installer and plays the install by hand. The callback records each canPay
 * value in order, so the list reads [0] after the failure and [0, 1] once the service is installed
 * and announced. The second test routes payments to an old plugin through init, then pays twice:
 * once with storage writes denied, which stops at a hint, and once allowed, which reaches the
 * installer.
 */
package com.lenovo.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;

import com.lenovo.pay.api.IApkCheckResultCallback;
import com.lenovo.pay.api.LenovoPayApi;
import com.lenovo.pay.mobile.plugin.PluginInfo;
import com.obravan.app.BaseGame;

import org.junit.Test;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Job 5: the payment service checked before paying and, like an old pay plugin, downloaded with
 * its progress shown and handed to the installer; a failed download says so.
 */
public class UpgradeTest extends PayJobs {

    /**
     * Each canPay answer in arrival order; the assertions compare its toString, such as "[0, 1]".
     */
    private final List<Integer> results = new ArrayList<Integer>();
    private final IApkCheckResultCallback result = new IApkCheckResultCallback() {
        public void onResult(int canPay) {
            results.add(canPay);
        }
    };

    @Test
    public void missingPaymentServiceIsDownloadedAndInstalled() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the network can be restored after it is removed to force the first download to
        // fail.
        NetworkInfo connected = connectivity.getActiveNetworkInfo();
        ShadowConnectivityManager network = shadowOf(connectivity);
        LenovoPayApi.checkApkCanPay(game, result);
        waitFor("the install tip", shows("支付需要安装最新的支付服务，是否现在下载安装？"));
        assertTrue(dialogShown("正在获取支付服务信息…"));
        // With no active network, the download started by the next click fails, which shows the
        // failure message and answers 0.
        network.setActiveNetworkInfo(null);
        click("立即更新");
        waitFor("the download failure", shows("支付服务下载失败，请稍后重试"));
        assertEquals("[0]", results.toString());

        network.setActiveNetworkInfo(connected);
        click("确定");
        LenovoPayApi.checkApkCanPay(game, result);
        waitFor("the install tip again", shows("立即更新"));
        click("立即更新");
        // By the time the installer's Intent is taken, both the download progress dialog and the
        // installing text must have been shown.
        Intent install = nextStart("the installer");
        assertTrue(dialogShown("正在下载支付服务…"));
        assertTrue(texts().contains("正在安装支付服务，请稍候…"));
        // The saved APK must be non-empty, and its file URI must be the installer Intent's data.
        File apk = new File(Environment.getExternalStorageDirectory(), "6002275lenovoid.apk");
        assertEquals(Uri.fromFile(apk), install.getData());
        assertTrue(apk.length() > 0);

        // Installing the service package and then broadcasting ACTION_PACKAGE_ADDED plays the
        // installer's finish, after which a second answer, 1, must arrive.
        PackageInfo service = new PackageInfo();
        service.packageName = "com.lenovo.lsf";
        service.versionCode = 6002275;
        shadowOf(app.getPackageManager()).installPackage(service);
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.lenovo.lsf")));
        waitFor("the answer", new Callable<Boolean>() {
            public Boolean call() {
                return results.size() == 2;
            }
        });
        assertEquals("[0, 1]", results.toString());
    }

    @Test
    public void anOldPayPluginIsDownloadedAndInstalledWhenPaying() throws Exception {
        signIn();
        PackageInfo plugin = new PackageInfo();
        plugin.packageName = "com.lenovogame.pay";
        plugin.versionCode = 1;
        shadowOf(app.getPackageManager()).installPackage(plugin);
        LenovoPayApi.init(game, appId);
        // Waiting until PluginInfo reports the installed plugin's package makes the pay below take
        // the plugin route.
        waitFor("the plugin's route", new Callable<Boolean>() {
            public Boolean call() {
                return "com.lenovogame.pay".equals(PluginInfo.getInstance().getPackageName());
            }
        });

        String write = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        // Storage writes are refused both on the shadow application and through the inherited
        // permissionsAllowed flag, so confirming the tip must end at the toast asking the user to
        // enable the permission.
        shadowOf(app).denyPermissions(write);
        permissionsAllowed = false;
        BaseGame.pay("C5001", 6, "20001", "player", "金币60", "6", "coin60", 0, 21);
        waitFor("the plugin tip", shows("支付需要安装最新的支付插件，是否现在下载安装？"));
        click("确定");
        waitFor("the refusal's hint", new Callable<Boolean>() {
            public Boolean call() {
                return "请在设置-应用管理-权限管理中开启读写存储卡权限！".equals(ShadowToast.getTextOfLatestToast());
            }
        });

        // With the permission back, a new order id passes through the same tip to the installer.
        // This time the APK is handed over as a file-provider content URI, not a file URI.
        permissionsAllowed = true;
        BaseGame.pay("C5002", 6, "20001", "player", "金币60", "6", "coin60", 0, 22);
        waitFor("the plugin tip again", shows("支付需要安装最新的支付插件，是否现在下载安装？"));
        click("确定");
        Intent install = nextStart("the installer");
        assertTrue(dialogShown("正在下载支付插件…"));
        assertEquals("content://com.lenovo.pay.mobile.updateapk.fileprovider/external/3lenovopayplugin.apk",
                install.getData().toString());
    }
}
