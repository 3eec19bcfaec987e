/*
 * Calls LenovoPayApi.init first with an empty appId and then with the manifest's appId while a pay
 * plugin package is installed. It then calls singleInit after removing that package. Each init is
 * followed by a wait until PluginInfo is loaded and names the expected package.
 */
package com.lenovo.pay;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;

import com.lenovo.pay.api.LenovoPayApi;
import com.lenovo.pay.mobile.plugin.PluginInfo;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/**
 * Job 2: the pay SDK's init and single-game init fetch where this app's payments go.
 */
public class PayInitTest extends PayJobs {

    @Test
    public void initFetchesWhereThePaymentsGo() throws Exception {
        // An empty appId is turned down with this toast.
        LenovoPayApi.init(game, "");
        assertEquals("appID 不能为空", ShadowToast.getTextOfLatestToast());

        PackageInfo plugin = new PackageInfo();
        plugin.packageName = "com.lenovogame.pay";
        plugin.versionCode = 3;
        // Installs a package record for the plugin with versionCode 3, so the init that follows
        // picks the plugin.
        shadowOf(app.getPackageManager()).installPackage(plugin);
        LenovoPayApi.init(game, appId);
        waitFor("the pay plugin", paymentsGoTo("com.lenovogame.pay"));

        // Once the plugin package is removed, singleInit falls back to the SDK's own package.
        shadowOf(app.getPackageManager()).deletePackage(plugin.packageName);
        LenovoPayApi.singleInit(game, appId, true);
        waitFor("the local cashier", paymentsGoTo("com.lenovo.lsf"));
    }

    /**
     * The check needs both conditions: a loaded PluginInfo that names the package. It is read
     * again on every waitFor round.
     */
    private static Callable<Boolean> paymentsGoTo(final String packageName) {
        return new Callable<Boolean>() {
            public Boolean call() {
                return PluginInfo.getInstance().isLoaded() && packageName.equals(PluginInfo.getInstance().getPackageName());
            }
        };
    }
}
