package com.lenovo.lsf.pay;

import static org.junit.Assert.assertEquals;

import com.lenovo.lsf.lenovoid.LenovoIDApi;
import com.lenovo.lsf.pay.net.ServiceManager;
import com.lenovo.lsf.pay.ui.VBCenterActivity;
import com.lenovo.lsf.pay.ui.VBTypeChooseActivity;

import org.junit.Test;

import stubserver.PayServerMoney;

/**
 * Job 1: the coin centre takes the caller's pay secret for its signed requests, shows the balance
 * the server holds and opens its screens: the info dialog, the two record lists and the charge
 * screen.
 */
public class CoinCentreTest extends CoinJobs {

    @Test
    public void centreShowsTheServersBalanceAndOpensItsScreens() throws Exception {
        PayManager.getInstance().initAppIdAndSecret(game, appId, "secret-of-the-caller");
        String account = LenovoIDApi.getAccountId(game);
        PayServerMoney.hold(account, 1230, 0);
        try {
            openCentre();
            waitFor("the balance", shows("123"));
        } finally {
            PayServerMoney.hold(account, 0, 0);
        }
        assertEquals("secret-of-the-caller", ServiceManager.getInstance().getPRIVATE_KEY());

        click("vb_information");
        waitFor("the info dialog", shows("什么是V币"));
        assertEquals(app.getResources().getColor(app.getResources().getIdentifier("com_lenovo_pay_lsf_next_button",
                "color", app.getPackageName())), text("确定").getCurrentTextColor());
        click("确定");

        click("rl_charge_record");
        waitFor("the charge records", shows("充值记录"));
        leaveTo(VBCenterActivity.class);
        click("rl_pay_record");
        waitFor("the purchase records", shows("消费记录"));
        leaveTo(VBCenterActivity.class);
        click("vb_charge");
        waitFor("the charge screen", onTop(VBTypeChooseActivity.class));
    }
}
