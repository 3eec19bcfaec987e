/*
 * Covers two screens. In the first, a phone-card charge is entered in the coin centre and shown
 * failing on the progress screen. In the second, the QR screen is opened directly for that
 * charge's order. The QR callback writes into qrResults, which stays empty while the order is
 * unpaid. Once the server marks the order paid, the test expects the progress screen on top and
 * the paid code in qrResults.
 */
package com.lenovo.lsf.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.widget.ImageView;

import com.lenovo.lsf.pay.ui.ChargeResultProgressActivity;
import com.lenovo.lsf.pay.ui.QRcodeActivity;
import com.lenovo.pay.api.IPayResultCallback;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import stubserver.CoinServerOrders;

/**
 * Job 5: a phone card's charge waits on the progress screen for the server's answer; a QR code of
 * an order is shown and the order polled until it is paid.
 */
public class ProgressAndQrTest extends CoinJobs {
    /**
     * Result codes from the QR screen's callback, in the order they arrive.
     */
    private final List<Integer> qrResults = new ArrayList<Integer>();

    @Test
    public void cardChargeIsAskedUntilItFailsAndTheQrCodeIsPolledUntilPaid() throws Exception {
        openCentre();
        click("vb_charge");
        waitFor("the channels", shows("Phone card"));
        pick("Phone card");
        waitFor("the card screen", shows("选择面额"));
        pick("30元");
        click("btn_next");
        // Pressing next with no card number or password only raises this toast, and the screen
        // stays.
        assertEquals("请输入卡号和密码", ShadowToast.getTextOfLatestToast());
        type("et_card_no", "1234567890123456");
        type("et_card_password", "987654321");
        click("btn_next");
        waitFor("the card's failure", shows("充值卡未到账，请联系客服"));
        // The failed charge's order id is read from the progress screen's intent and reused for
        // the QR code.
        String order = top().getIntent().getStringExtra("charge_transid");

        // The QR screen is opened with a WeChat pay URL that ends in the order id, the amount 3000
        // and the same order id. Its answers go to qrResults.
        QRcodeActivity.startActivity(top(), "weixin://wxpay/bizpayurl?pr=" + order, 3000, order, 0, new IPayResultCallback() {
            @Override
            public void onPayResult(int code, String sign, String info) {
                qrResults.add(code);
            }
        });
        waitFor("the QR code", onTop(QRcodeActivity.class));
        ImageView code = (ImageView) top().findViewById(app.getResources().getIdentifier("iv_qr_code", "id", app.getPackageName()));
        // A bitmap with a width above zero shows that the code was drawn into iv_qr_code.
        assertTrue(((BitmapDrawable) code.getDrawable()).getBitmap().getWidth() > 0);
        // The deadline is six seconds ahead on SystemClock.uptimeMillis, the device clock, so the
        // wait runs on device time rather than wall time.
        final long firstPollDone = SystemClock.uptimeMillis() + 6000;
        waitFor("the first poll", new Callable<Boolean>() {
            public Boolean call() {
                return SystemClock.uptimeMillis() >= firstPollDone;
            }
        });
        // While the order is unpaid, the QR screen has answered nothing.
        assertTrue(qrResults.isEmpty());
        // Marks the order paid on the server, so the next check of the order sees it as paid.
        CoinServerOrders.pay(order);
        waitFor("the paid answer", onTop(ChargeResultProgressActivity.class));
        // Code 1 is the QR screen's paid answer.
        assertEquals(1, (int) qrResults.get(0));
    }
}
