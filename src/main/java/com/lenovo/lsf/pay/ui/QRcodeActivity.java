/*
 * Shows a payment QR code for one transaction and polls the server until the order is reported
 * paid. startActivity stores the caller's result callback in a static field and passes the QR
 * text, price, transaction ID and pay type as extras. onCreate draws the code with a wallet logo
 * and starts a CountDown whose finish calls query. A paid status updates the balance, reports
 * success and closes the screen. Any other outcome goes through reset, which starts a new
 * CountDown, so polling repeats every TIMER milliseconds until payment or a back press, which
 * reports result 0 and cancels the pending timer.
 */
package com.lenovo.lsf.pay.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lenovo.lsf.pay.net.IServiceListener;
import com.lenovo.lsf.pay.net.ServiceManager;
import com.lenovo.lsf.pay.net.request.QueryChargingResultRequest;
import com.lenovo.lsf.pay.net.response.BaseResponse;
import com.lenovo.lsf.pay.net.response.QueryChargingResultResponse;
import com.lenovo.lsf.pay.userdata.UserInfoManager;
import com.lenovo.lsf.pay.utils.LogUtil;
import com.lenovo.lsf.pay.utils.ResourceProxy;
import com.lenovo.lsf.lenovoid.utility.Utility;
import com.lenovo.lsf.pay.utils.ZXingUtils;
import com.lenovo.pay.api.IPayResultCallback;

public class QRcodeActivity extends BaseActivity {

    public static final String PRICE = "price";
    public static final String QR_CODE = "qrCode";
    public static final String TRANS_ID = "transID";
    public static final String PAY_TYPE = "pay_type";
    private QueryChargingResultRequest request;
    private ImageView iv_qr_code;
    private String qrCode;
    private int price;
    private String transID;
    private CountDown countDown;
    private TextView tv_qr_price;
    private TextView tv_qr_dec;
    private int payType;
    /**
     * Static, so it is shared by every instance: startActivity sets it before launch, and it is
     * read both when the order is paid (result 1) and on back press (result 0).
     */
    public static IPayResultCallback m_iAppCallbackListener = null;
    /**
     * Delay before each poll in milliseconds: 5 * 1000 = 5000, so each CountDown calls query five
     * seconds after it starts.
     */
    private int TIMER = 5 * 1000;
    private int count = 4;

    /**
     * The callback goes into the static field rather than the Intent; a second launch replaces the
     * callback seen by any instance still open.
     */
    public static void startActivity(Context context, String qrCode, int price, String transID, int payType, IPayResultCallback m_iAppCallbackListener) {
        QRcodeActivity.m_iAppCallbackListener = m_iAppCallbackListener;
        Intent intent = new Intent(context, QRcodeActivity.class);
        intent.putExtra(QRcodeActivity.QR_CODE, qrCode);
        intent.putExtra(QRcodeActivity.PRICE, price);
        intent.putExtra(QRcodeActivity.TRANS_ID, transID);
        intent.putExtra(QRcodeActivity.PAY_TYPE, payType);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceProxy.layout(this, "com_lenovo_pay_qr_code"));

        qrCode = getIntent().getStringExtra(QR_CODE);
        // A missing extra gives a price of 0 and pay type 0, which selects the first layout branch
        // below.
        price = getIntent().getIntExtra(PRICE, 0);
        transID = getIntent().getStringExtra(TRANS_ID);
        payType = getIntent().getIntExtra(PAY_TYPE, 0);
        tv_qr_price = (TextView) findViewById(ResourceProxy.id(this, "tv_qr_price"));
        iv_qr_code = (ImageView) findViewById(ResourceProxy.id(this, "iv_qr_code"));
        tv_qr_dec = (TextView) findViewById(ResourceProxy.id(this, "tv_qr_dec"));
        String des = "";
        Bitmap qrCodeLogo = null;
        // Only pay types 0 and 1 build an image; any other value leaves des empty and qrCodeLogo
        // null, so the description is blank and the image view gets a null bitmap.
        switch (payType) {
            case 0:
                des = String.format(getString(ResourceProxy.string(this, "com_lenovo_lsf_pay_qecode_des")),
                        getString(ResourceProxy.string(this, "com_lenovo_lsf_pay_goods_weixin_text")));
                // The decoded icon is only the logo input; the next line overwrites the variable
                // with a 300dp-square QR image of qrCode that has the icon added.
                qrCodeLogo = BitmapFactory.decodeResource(getResources(), ResourceProxy.drawable(this, "com_lenovo_lsf_pay_wechat"));
                qrCodeLogo = ZXingUtils.addLogo(ZXingUtils.createQRImage(qrCode, Utility.dip2px(this, 300), Utility.dip2px(this, 300)), qrCodeLogo);
                break;
            case 1:

                des = String.format(getString(ResourceProxy.string(this, "com_lenovo_lsf_pay_qecode_des")),
                        getString(ResourceProxy.string(this, "com_lenovo_lsf_pay_goods_zhifubao_text")));
                qrCodeLogo = BitmapFactory.decodeResource(getResources(), ResourceProxy.drawable(this, "com_lenovo_lsf_pay_zhifubao"));
                qrCodeLogo = ZXingUtils.addLogo(ZXingUtils.createQRImage(qrCode, Utility.dip2px(this, 300), Utility.dip2px(this, 300)), qrCodeLogo);
                break;
        }

        tv_qr_dec.setText(des);
        // Integer division drops the remainder: a price of 1999 shows as ￥19, and 50 shows as ￥0.
        tv_qr_price.setText("￥" + price / 100);
        iv_qr_code.setImageBitmap(qrCodeLogo);

        // Schedules the first poll; nothing is queried until this timer finishes.
        countDown = new CountDown(this, TIMER);
        countDown.start();
    }

    @Override
    public String getCustomTitle() {
        return getString(ResourceProxy.string(this, "com_lenovo_lsf_pay_charge_return"));
    }

    /**
     * Called by CountDown.onFinish; it sends one result query for transID, and its listener either
     * ends the flow or calls reset to schedule the next attempt.
     */
    final void query() {
        LogUtil.i("fastonekey", "------query---transID:" + transID);
        request = new QueryChargingResultRequest();
        request.setPayTransID(transID);
        ServiceManager.getInstance().queryChargingResult(this, request, new IServiceListener() {

            @Override
            public void onPreExecute() {


            }

            @Override
            public void onPostExeute(final BaseResponse response) {
                // A non-null response with error code 0 means the query itself succeeded; only
                // then is the order status examined.
                if (response != null && response.getErrorCode() == 0) {

                    // The cast relies on queryChargingResult delivering a
                    // QueryChargingResultResponse whenever the error code is 0.
                    QueryChargingResultResponse res = (QueryChargingResultResponse) response;
                    int orderStatus = res.getOrderStatus();
                    // Any status other than 1 counts as not yet paid and schedules another poll.
                    if (orderStatus != 1) {
                        reset(response);
                    } else {
                        UserInfoManager.getInstance().setBalance(res.getBalance());
                        if (m_iAppCallbackListener != null) {
                            m_iAppCallbackListener.onPayResult(1, "", "");
                        }

                        // The toast still uses this activity as its context after finish has been
                        // requested.
                        QRcodeActivity.this.finish();
                        Toast.makeText(QRcodeActivity.this, "支付成功", Toast.LENGTH_LONG).show();
                    }
                    LogUtil.i("fastonekey", "------query---orderStatus:" + orderStatus + "Balance:" + res.getBalance());

                } else {
                    // A null response or a non-zero error code also reschedules, so network
                    // failures do not stop the polling.
                    reset(response);
                }

            }

            @Override
            public void finishProgressDialog() {


            }
        });

    }

    /**
     * Logs the failure details when there is a response, then replaces countDown with a fresh
     * timer; the old one has already finished, because reset is reached only after a poll.
     */
    final void reset(BaseResponse response) {
        if (response != null) {
            LogUtil.i("fastonekey", "------query---error:" + response.getErrorCode() + "  " + response.getErrorMsg() + "  " + response.getPayTransID());
        }
        countDown = new CountDown(this, TIMER);
        countDown.start();
    }

    @Override
    public void onBackPressed() {
        // The callback is told 0 even if a poll is still in flight; cancelling countDown only
        // stops a timer that has not fired yet.
        super.onBackPressed();
        if (m_iAppCallbackListener != null) {
            m_iAppCallbackListener.onPayResult(0, "", "");
        }

        if (countDown != null) {
            countDown.cancel();
            countDown = null;
            finish();
        }
    }
}
