/*
 * Runs one charge from PayManager.payForVB through the coin screens with the CoinJobs helpers for
 * waiting, picking, typing and clicking. An amount under the minimum is refused with a toast, a
 * bank-card charge of 50 fails, and the game-card amounts are visited and left. Thirty is then
 * paid through Alipay: the order id comes from the started page's transId, CoinServerOrders marks
 * it paid, and a callback Intent returns control so the caller's OnPayCallback hears the paid
 * charge.
 */
package com.lenovo.lsf.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.GridView;

import com.lenovo.lsf.lenovoid.LenovoIDApi;
import com.lenovo.lsf.pay.ui.VBTypeChooseActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import stubserver.CoinServerOrders;

/**
 * Job 2: an SDK caller's charge: the server's channels, a channel and an amount picked, the charge
 * ordered and its result asked of the server, a failure shown, a paid charge told to the caller.
 */
public class ChargeTest extends CoinJobs {

    @Test
    public void chargeIsOrderedAskedAndAnsweredToTheCaller() throws Exception {
        // The caller's parameters: app id, pay key and the current ticket.
        String params = new JSONObject().put("appId", appId).put("appKey", SECRET)
                .put("st", LenovoIDApi.getStData(game, appId)).toString();
        PayManager.getInstance().payForVB(game, "charge_from_sdk", params, ACCOUNT, callback);
        waitFor("the server's channels", shows("Game card"));
        pick("Bank card");
        waitFor("the amounts", shows("选择充值金额"));
        // Five is under the minimum, so next only shows the toast.
        type("et_input_amount", "5");
        click("btn_next");
        assertEquals("最低充值10.00元", ShadowToast.getTextOfLatestToast());
        pickAndRedraw("50元");
        click("btn_next");
        waitFor("the failed charge", shows("充值失败"));
        click("btn_continue");

        waitFor("the channels again", shows("Alipay"));
        pick("Game card");
        waitFor("the card amounts", shows("300元"));
        pickAndRedraw("30元");
        // Leaves the amounts screen for the channel chooser.
        leaveTo(VBTypeChooseActivity.class);
        waitFor("the channels on the way back", shows("Alipay"));
        pick("Alipay");
        waitFor("the amounts", shows("选择充值金额"));
        pick("30元");
        click("btn_next");
        // The started page's data URL carries the order id as transId.
        String order = Uri.parse(nextStart("Alipay's page").getDataString()).getQueryParameter("transId");
        CoinServerOrders.pay(order);
        // The ACTION_VIEW callback with is_success=T and the order id returns control to the SDK;
        // NEW_TASK is needed to start it from the application context.
        app.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("alipayquickcallbackl://host/result?is_success=T&out_trade_no="
                + order)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        waitFor("the caller's answer", heard(1));
        // Success, code 0 and a result whose status is 1.
        assertTrue(heard.get(0), heard.get(0).startsWith("true 0 {\"status\":1,"));
    }

    /** Picks the amount and has its grid draw its cells again: the picked cell stays the one drawn picked. */
    private void pickAndRedraw(final String amount) throws Exception {
        pick(amount);
        View cell = text(amount);
        // Climbs from the text view to the cell that is the grid's direct child.
        while (!(cell.getParent() instanceof GridView)) {
            cell = (View) cell.getParent();
        }
        final GridView grid = (GridView) cell.getParent();
        ((BaseAdapter) grid.getAdapter()).notifyDataSetChanged();
        waitFor("the cells drawn again", new Callable<Boolean>() {
            public Boolean call() {
                return !grid.isLayoutRequested();
            }
        });
        // The picked cell's text is white; an unpicked one such as 10 stays #535353.
        assertEquals(Color.WHITE, text(amount).getCurrentTextColor());
        assertEquals(Color.parseColor("#535353"), text("10元").getCurrentTextColor());
    }
}
