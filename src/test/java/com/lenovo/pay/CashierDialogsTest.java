/*
 * Covers the cashier's dialogs, with BaseGame.pay calls after sign-in. A price the server refuses
 * answers -1 to Lua. A cash balance pays only after its question is confirmed. A short balance
 * offers a charge of the remainder. Closing the cashier asks first, and confirming answers -9.
 */
package com.lenovo.pay;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.lenovo.lsf.lenovoid.LenovoIDApi;
import com.lenovo.pay.api.PayManagerActivity;
import com.obravan.app.BaseGame;

import org.json.JSONObject;
import org.junit.Test;

import stubserver.PayServerMoney;

/**
 * Job 3: the cashier's dialogs: paying from the cash balance once confirmed, the charge offered
 * when the money is short, and leaving the cashier.
 */
public class CashierDialogsTest extends PayJobs {

    @Test
    public void cashierAsksBeforeCashPaysOffersChargingAndAsksBeforeLeaving() throws Exception {
        signIn();
        // Price 30000 is refused, and Lua callback 11 gets -1.
        BaseGame.pay("B3001", 30000, "20001", "player", "金币300", "30000", "coin300", 0, 11);
        waitFor("the refused price's answer", luaGot("function#11(-1)"));

        // The V-coin balance is 0 and the cash is 1000 fen, which is 10 yuan and shown as 100 V
        // coins.
        PayServerMoney.hold(LenovoIDApi.getAccountId(game), 0, 1000);
        BaseGame.pay("B3002", 6, "20001", "player", "金币60", "6", "coin60", 0, 12);
        waitFor("the cash balance", shows("-100V币(10元)"));
        tap("btn_pay");
        waitFor("the cash balance question", shows("本次支付将使用现金余额，是否继续？"));
        click("确定");
        // A paid answer carries 1, the order id, the item code and 1.
        waitFor("the paid answer", luaGot("function#12(1,B3002,coin60,1)"));

        BaseGame.pay("B3003", 30, "20001", "player", "金币300", "30", "coin300", 0, 13);
        // After the 6-yuan order, 4 yuan of cash is left, so the 30-yuan order needs 26 more.
        waitFor("the cash left", shows("-40V币(4元)"));
        waitFor("the amount to charge", shows("26元"));
        tap("btn_charge");
        Intent charge = nextStart("the charge screen");
        assertEquals("com.lenovo.lsf.pay.ui.VBTypeChooseActivity", charge.getComponent().getClassName());
        // needCharge is in fen: 26 yuan is 2600.
        assertEquals(2600, new JSONObject(charge.getStringExtra("charge_params")).getInt("needCharge"));
        leaveTo(PayManagerActivity.class);

        click("iv_main_tab_close");
        waitFor("the exit question", shows("确定要放弃本次支付吗？"));
        // Cancel keeps the cashier open, so back raises the same question again.
        click("取消");
        back();
        waitFor("the exit question again", shows("确定要放弃本次支付吗？"));
        click("确定");
        // -9 is the answer Lua gets when the cashier is left.
        waitFor("the cancelled answer", luaGot("function#13(-9)"));
    }
}
