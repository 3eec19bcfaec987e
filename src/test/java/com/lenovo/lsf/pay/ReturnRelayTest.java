/*
 * Calls PayManager.payForVB twice with one JSONObject of parameters. The first charge, of 600000,
 * is stopped by the Alipay quick single-payment limit. The second, of 600, starts the Alipay page
 * and gets back a failed result through the Alipay callback scheme. The test then sends the
 * close-all broadcast and expects the game back on top.
 */
package com.lenovo.lsf.pay;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.net.Uri;

import com.lenovo.lsf.lenovoid.LenovoIDApi;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/**
 * Job 6: an Alipay-quick charge of a fixed amount comes back through the relay screen, and the
 * close-all broadcast closes the SDK's screens.
 */
public class ReturnRelayTest extends CoinJobs {

    @Test
    public void alipayReturnIsRelayedAndCloseAllClosesTheScreens() throws Exception {
        // needCharge starts at 600000, which is over the single-payment limit named in the toast
        // below.
        JSONObject params = new JSONObject().put("appId", appId).put("appKey", SECRET)
                .put("st", LenovoIDApi.getStData(game, appId)).put("needCharge", 600000).put("cpOrderId", "G6000");
        PayManager.getInstance().payForVB(game, "charge_from_game_sdk", params.toString(), ACCOUNT, callback);
        waitFor("the channels", shows("Alipay"));
        pick("Alipay");
        assertEquals("超过支付宝快捷支付的单笔限额", ShadowToast.getTextOfLatestToast());
        leaveTo(game.getClass());

        // put changes the same object in place, so only needCharge differs from the first call.
        PayManager.getInstance().payForVB(game, "charge_from_game_sdk", params.put("needCharge", 600).toString(), ACCOUNT, callback);
        waitFor("the channels", shows("Alipay"));
        pick("Alipay");
        // The order id is the transId query parameter of the intent that starts the Alipay page.
        String order = Uri.parse(nextStart("Alipay's page").getDataString()).getQueryParameter("transId");
        // Stands for Alipay returning through its callback URL with is_success=F for that order.
        // NEW_TASK is needed because the start is made from the Application, not from an Activity.
        app.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("alipayquickcallbackl://host/result?is_success=F&out_trade_no="
                + order)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        waitFor("the failed charge", shows("充值失败"));

        // setPackage limits the broadcast to this app's own receivers.
        app.sendBroadcast(new Intent("CLOSE_SDK_ALL_ACTIVITIES").setPackage(app.getPackageName()));
        waitFor("the SDK's screens closed", onTop(game.getClass()));
    }
}
