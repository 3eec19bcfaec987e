/*
 * Fills both record lists and then reads them. First a purchase, T4001, is made: its pay is
 * cancelled through Alipay and then marked paid on the server. Next, eleven bank-card charges are
 * made from the coin centre, and each one fails. The charge records must then show ten rows on the
 * first page, and the first row opens its detail. The purchase row opens a detail that shows the
 * order id and the price in V coins.
 */
package com.lenovo.lsf.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.lenovo.lsf.lenovoid.LenovoIDApi;
import com.lenovo.lsf.pay.ui.RecordDetailActivity;
import com.lenovo.lsf.pay.ui.VBCenterActivity;
import com.lenovo.lsf.pay.ui.VBTypeChooseActivity;

import org.junit.Test;

import stubserver.CoinServerOrders;

/**
 * Job 4: the charge records a page at a time and the purchase records, each row opening its
 * detail.
 */
public class RecordsTest extends CoinJobs {

    @Test
    public void recordsComeAPageAtATimeAndOpenTheirDetail() throws Exception {
        // The Alipay pick answers as cancelled. CoinServerOrders.pay then marks T4001 paid, which
        // is what puts it among the purchases.
        PayManager.getInstance().payForTequan(game, "T4001", 6, appId, "金币60", "coin60",
                LenovoIDApi.getStData(game, appId), callback);
        waitFor("the channels", shows("支付宝"));
        pick("支付宝");
        waitFor("the cancelled pay", heard(1));
        CoinServerOrders.pay("T4001");
        leaveTo(game.getClass());

        openCentre();
        click("vb_charge");
        // Eleven charges is one more than the first page's ten rows, so the count below shows that
        // the page stops at ten.
        for (int i = 0; i < 11; i++) {
            waitFor("the channels", shows("Bank card"));
            pick("Bank card");
            waitFor("the amounts", shows("选择充值金额"));
            pick("10元");
            click("btn_next");
            waitFor("the failed charge", shows("充值失败"));
            // btn_continue leads back to the channel chooser, and the wait makes sure it is on top
            // before the next round picks again.
            click("btn_continue");
            waitFor("the channels", onTop(VBTypeChooseActivity.class));
        }
        leaveTo(VBCenterActivity.class);
        click("rl_charge_record");
        waitFor("the first page", shows("银行卡"));
        ListView list = (ListView) top().findViewById(app.getResources().getIdentifier("xListView", "id", app.getPackageName()));
        // Header views are subtracted, so the 10 counts only record rows.
        assertEquals(10, list.getCount() - list.getHeaderViewsCount());
        pick("银行卡");
        waitFor("the charge's detail", onTop(RecordDetailActivity.class));
        // The failed charge's detail credits nothing, so it shows +0V币.
        assertTrue(texts().contains("+0V币"));

        leaveTo(VBCenterActivity.class);
        click("rl_pay_record");
        waitFor("the purchase", shows("金币60"));
        pick("金币60");
        waitFor("the purchase's detail", onTop(RecordDetailActivity.class));
        assertTrue(texts().contains("T4001") && texts().contains("60V币"));
    }
}
