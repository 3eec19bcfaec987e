/*
 * Runs orders from Lua through BaseGame.pay into the cashier, with balances set by
 * PayServerMoney.hold. Unpaid cases come back as -1: signed out, an order the server refuses, the
 * server refusing payment after the cashier is shown, and leaving the WeChat QR page. Leaving the
 * cashier comes back as -9. A paid order comes back with 1 and a signed order string. The
 * cloud-play case checks that the QR page's transaction maps back to the game's order.
 */
package com.lenovo.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import com.lenovo.lsf.lenovoid.LenovoIDApi;
import com.lenovo.lsf.lenovoid.userauth.CloudAuth;
import com.lenovo.lsf.pay.sign.Tools;
import com.lenovo.lsf.pay.ui.QRcodeActivity;
import com.obravan.app.BaseGame;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import stubserver.CoinServerOrders;
import stubserver.PayServerMoney;

/**
 * Job 1: orders paid from Lua (BaseGame.pay) through the game's gateway and the SDK's cashier,
 * against the stand-in pay server; a charge for the game's order, in cloud play paid by its QR code.
 */
public class CashierPayTest extends PayJobs {

    @Test
    public void unpaidOrdersComeBackToLuaUnpaid() throws Exception {
        // Called before signIn, the order answers -1 at once.
        BaseGame.pay("A1000", 6, "20001", "player", "金币60", "6", "coin60", 0, 6);
        waitFor("the signed-out order's answer", luaGot("function#6(-1)"));
        signIn();
        // The server refuses this order id, so the answer is -1.
        BaseGame.pay("A1&01", 6, "20001", "player", "金币60", "6", "coin60", 0, 7);
        waitFor("the refused order's answer", luaGot("function#7(-1)"));

        String account = LenovoIDApi.getAccountId(game);
        // With a zero balance, the cashier offers only a charge: the texts include 去充值, and 立即支付
        // is absent.
        PayServerMoney.hold(account, 0, 0);
        BaseGame.pay("A1002", 6, "20001", "player", "金币60", "6", "coin60", 0, 8);
        waitFor("the cashier", shows(account));
        // The loading dialog counts even if it has since been closed, because dialogShown also
        // looks at dismissed dialogs.
        assertTrue(dialogShown("正在加载收银台…"));
        assertTrue(texts().containsAll(Arrays.asList("(余额0V币)", "金币60", "60V币", "(6元)", "6元", "去充值")));
        assertFalse(texts().contains("立即支付"));
        back();
        waitFor("the exit question", shows("确定要放弃本次支付吗？"));
        click("确定");
        waitFor("the cancelled answer", luaGot("function#8(-9)"));

        PayServerMoney.hold(account, 1000, 0);
        BaseGame.pay("A1004", 6, "20001", "player", "金币60", "6", "coin60", 0, 9);
        waitFor("the balance", shows("(余额100V币)"));
        // The balance is cleared after the cashier has shown 100 V coins, so the server turns down
        // the pay tap.
        PayServerMoney.hold(account, 0, 0);
        tap("btn_pay");
        waitFor("the server's refusal", luaGot("function#9(-1)"));
    }

    @Test
    public void aPaidOrderComesBackToLuaPaid() throws Exception {
        signIn();
        PayServerMoney.hold(LenovoIDApi.getAccountId(game), 1000, 0);
        BaseGame.pay("A1003", 6, "20001", "player", "金币60", "6", "coin60", 0, 9);
        waitFor("the balance", shows("(余额100V币)"));
        // input_param is a bare query string. The "?" prefix lets Uri parse its parameters.
        Uri order = Uri.parse("?" + top().getIntent().getStringExtra("input_param"));
        // The expected signature is Tools.sign over the fixed order fields joined with the appid
        // from the same query, keyed by cpprivatekey.
        assertEquals(Tools.sign("coin60A10036001null" + order.getQueryParameter("appid"),
                order.getQueryParameter("cpprivatekey"), "utf-8"), order.getQueryParameter("signvalue"));
        tap("btn_pay");
        waitFor("the paid answer", luaGot("function#9(1,A1003,coin60,1)"));
        assertEquals("支付成功，已扣除60V币", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theChargeForTheGamesOrderShowsItsCodeInCloudPlayAndLeavingItAnswersUnpaid() throws Exception {
        signIn("13900139000", "qwe98765");
        // isCloud is set before the order, so the WeChat channel shows its QR code inside the app.
        // quit sets it back to false.
        CloudAuth.isCloud = true;
        BaseGame.pay("A1005", 30, "20001", "player", "金币300", "30", "coin300", 0, 10);
        waitFor("the amount to charge", shows("30元"));
        tap("btn_charge");
        waitFor("the channels", shows("WeChat"));
        pick("WeChat");
        waitFor("the QR code", shows("请使用微信扫描二维码完成支付"));
        // The QR page's transaction id maps back on the server to the game's order, A1005.
        assertEquals("A1005", CoinServerOrders.cpOrderId(top().getIntent().getStringExtra(QRcodeActivity.TRANS_ID)));
        back();
        // Leaving the QR page answers Lua -1, not the cashier's -9.
        waitFor("the unpaid answer", luaGot("function#10(-1)"));
    }
}
