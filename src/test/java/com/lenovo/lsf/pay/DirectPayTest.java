/*
 * Drives the direct-pay entry PayManager.payForTequan twice from the game screen, with one sign-in
 * token for both orders. The first order is refused by the server. The second order's channel list
 * is walked through bank card, Alipay, Tenpay and WeChat. After each pick the test waits on heard,
 * which holds the callback's answers in the order they arrive.
 */
package com.lenovo.lsf.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.pm.PackageInfo;

import com.lenovo.lsf.lenovoid.LenovoIDApi;
import com.lenovo.lsf.pay.plugin.tenpay.TenPayWebViewDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.Callable;

/**
 * Job 3: direct pay of the caller's order: the server's channels, the order made for the channel
 * picked and each channel's answer to the caller; an order the server refuses fails.
 */
public class DirectPayTest extends CoinJobs {

    @Test
    public void eachChannelAnswersTheCallerAndARefusedOrderFails() throws Exception {
        // The token is fetched once and passed to both orders.
        String st = LenovoIDApi.getStData(game, appId);
        PayManager.getInstance().payForTequan(game, "T3000", 0, appId, "金币60", "coin60", st, callback);
        waitFor("the channels", shows("银行卡"));
        pick("银行卡");
        waitFor("the refused order's answer", heard(1));
        // The refused order gives exactly one answer, with code 1 and "failed".
        assertEquals(Collections.singletonList("false 1 failed"), heard);
        leaveTo(game.getClass());

        // heard is emptied here so that the heard(1) and heard(2) waits below count only answers
        // to the second order.
        heard.clear();
        PayManager.getInstance().payForTequan(game, "T3001", 6, appId, "金币60", "coin60", st, callback);
        waitFor("the channels", shows("微信"));
        pick("银行卡");
        waitFor("the card plugin's answer", heard(1));
        waitFor("the channels again", shows("支付宝"));
        pick("支付宝");
        waitFor("Alipay's answer", heard(2));
        waitFor("the channels again", shows("财付通"));
        pick("财付通");
        // Tenpay answers nothing at once: it opens a TenPayWebViewDialog, and that dialog has to
        // be showing before back can be pressed on it.
        waitFor("Tenpay's page", new Callable<Boolean>() {
            public Boolean call() {
                Dialog page = ShadowDialog.getLatestDialog();
                return page instanceof TenPayWebViewDialog && page.isShowing();
            }
        });
        // Backing out of the Tenpay page returns to the channel list.
        ShadowDialog.getLatestDialog().onBackPressed();
        waitFor("the channels again", shows("微信"));
        pick("微信");
        // With no WeChat package installed, the pick only raises this toast.
        assertEquals("请先安装微信", ShadowToast.getTextOfLatestToast());
        // By now there are four answers, three cancels with code 2 and then one failure with code
        // 1, listed in the order they arrived.
        assertEquals(Arrays.asList("false 2 cancel", "false 2 cancel", "false 2 cancel", "false 1 failed"), heard);

        // A package record for WeChat with versionName 6.0.10 gets the next pick past the install
        // check. The test then asserts only that the too-old toast is not the latest one.
        PackageInfo weixin = new PackageInfo();
        weixin.packageName = "com.tencent.mm";
        weixin.versionName = "6.0.10";
        shadowOf(game.getPackageManager()).installPackage(weixin);
        pick("微信");
        assertNotEquals("微信版本过低，请升级后再试", ShadowToast.getTextOfLatestToast());
        // The second WeChat pick has added no answer yet when this check runs.
        assertEquals(4, heard.size());
    }
}
