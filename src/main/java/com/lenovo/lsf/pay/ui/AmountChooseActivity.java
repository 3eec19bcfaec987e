/*
 * Reads the channel, the minimum fee in fen and the caller mode from the intent. On Next it turns
 * the chosen yuan amount into fen and hands it, with the charge parameters, to a PayHelper. Each
 * channel answers by its own route: the Tenpay callback, onResult for Alipay quick, or
 * onActivityResult for the card plugin and WeChat. Every route ends in query, which asks the
 * server using the trans id that PayHelper or AlipayIdHelper kept, then finishes this screen.
 */
package com.lenovo.lsf.pay.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lenovo.lsf.lenovoid.utility.Utility;
import com.lenovo.lsf.pay.PayManager;
import com.lenovo.lsf.pay.net.charge.QueryChargingResult;
import com.lenovo.lsf.pay.plugin.alipayquick.AlipayIdHelper;
import com.lenovo.lsf.pay.plugin.alipayquick.OnAlipayQuickCallBack;
import com.lenovo.lsf.pay.plugin.tenpay.TenPayWebViewDialog$ITenPayWebViewCallback;
import com.lenovo.lsf.pay.ui.widget.listener.SelectAmountGridViewListner;
import com.lenovo.lsf.pay.utils.ChargePayActivity;
import com.lenovo.lsf.pay.utils.ChargeParams;
import com.lenovo.lsf.pay.utils.ResourceProxy;
import com.lenovo.lsf.pay.utils.StringUtil;
import com.lenovo.pop.utility.ToastUtils;

import java.util.Arrays;
import java.util.List;

/**
 * Picks the amount of a charge (a listed one, or one typed in yuan) and pays it through the channel
 * chosen before. The result is asked of the server; a paid charge is RESULT_OK to the caller
 * screen, any other outcome opens the result screen.
 */
public class AmountChooseActivity extends BaseActivity implements OnAlipayQuickCallBack {
    /**
     * Yuan values for the grid; next multiplies the pick by 100, so 30 becomes 3000 fen.
     */
    private static final List<Integer> AMOUNTS = Arrays.asList(10, 30, 50, 100, 200, 500);
    private static final String ALIPAY_RETURN_URL = "alipayquickcallbackl://host/result";

    private int mChargeType;
    /**
     * Minimum charge in fen; 0 when the intent has none, which lets any positive amount through.
     */
    private int mMinifee;
    /**
     * -1 when absent; only 0, 1 and 2 make a paid charge return RESULT_OK instead of opening the
     * result screen.
     */
    private int isFromSDK;
    /**
     * True once the user has typed anything; decides whether next reads the text field or the
     * grid.
     */
    private boolean mInputDeno;
    private EditText mInput;
    private SelectAmountGridViewListner mGrid;
    private ChargePayActivity mPayActivity = new ChargePayActivity();
    private PayHelper payhelper = new PayHelper();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mChargeType = getIntent().getIntExtra("charge_type", 0);
        mMinifee = getIntent().getIntExtra("minifee", 0);
        isFromSDK = getIntent().getIntExtra("charge_from_sdk", -1);
        setContentView(ResourceProxy.layout(this, "com_lenovo_lsf_pay_activity_amount_choose"));
        mGrid = new SelectAmountGridViewListner(this, AMOUNTS);
        ((ViewGroup) findViewById(ResourceProxy.id(this, "amount_grid"))).addView(mGrid.initLayout(3, true));
        TextView min = (TextView) findViewById(ResourceProxy.id(this, "tv_min_fee"));
        min.setText(String.format(getString(ResourceProxy.string(this, "com_lenovo_lsf_pay_min_fee")),
                StringUtil.getPrice(mMinifee, "")));
        mInput = (EditText) findViewById(ResourceProxy.id(this, "et_input_amount"));
        mInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // This only turns the flag on. Emptying the field by hand leaves it true, and next
                // then reads the empty text as amount 0.
                if (s.length() > 0) {
                    mInputDeno = true;
                }
            }
        });
        findViewById(ResourceProxy.id(this, "btn_next")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                next();
            }
        });
    }

    @Override
    public String getCustomTitle() {
        return getString(ResourceProxy.string(this, "com_lenovo_lsf_pay_vb_charge"));
    }

    /** false when an amount of the list was picked: the typed one is dropped. */
    public void setInputDeno(boolean inputDeno) {
        mInputDeno = inputDeno;
        // The flag is cleared before the text, so the watcher fired by setText sees an empty field
        // and leaves the flag false.
        if (!inputDeno) {
            mInput.setText("");
        }
    }

    final void next() {
        int amount;
        if (mInputDeno) {
            String text = mInput.getText().toString().trim();
            // Only 1 to 6 digits are accepted, which keeps the fen value at or below 99,999,900
            // and inside int. "12" gives 1200, while "1234567" or "1.5" gives 0 and fails the
            // check below.
            amount = TextUtils.isDigitsOnly(text) && text.length() > 0 && text.length() < 7 ? Integer.parseInt(text) * 100 : 0;
        } else {
            amount = mGrid.getSelectedAmount() * 100;
        }
        // With mMinifee 1000, typing "5" gives 500 fen, so only the toast is shown and no order is
        // made.
        if (amount <= 0 || amount < mMinifee) {
            ToastUtils.makeText(this, String.format(getString(ResourceProxy.string(this, "com_lenovo_lsf_pay_min_fee")),
                    StringUtil.getPrice(mMinifee, "")), Toast.LENGTH_SHORT).show();
            return;
        }
        ChargeParams params = new ChargeParams(getIntent().getStringExtra("charge_params"));
        payhelper.setActivity(this);
        payhelper.setPayActivity(mPayActivity);
        payhelper.setAppID(PayManager.getInstance().getmPayAppId());
        payhelper.setAppKey(params.getAppKey());
        payhelper.setGameSt(params.getStData());
        payhelper.setCpOrderID(params.getCpOrderID());
        payhelper.setChargeType(mChargeType);
        payhelper.setIsFromSDK(isFromSDK);
        payhelper.setTempAliAmount(amount);
        String scheme = Utility.getLenovoMetaData("alipayquick", this);
        payhelper.setAlipayReturnUrl(TextUtils.isEmpty(scheme) ? ALIPAY_RETURN_URL : scheme + "://host/result");
        payhelper.setTenpayCallback(tenpayCallback);
        // Any type other than 8, 9, 25 and 28 goes to the card plugin. For Alipay quick, this
        // screen is registered with TempVBTypeChooseActivity before the order is made, so the
        // return through that screen can reach onResult.
        if (mChargeType == 8) {
            TempVBTypeChooseActivity.setCallback(this);
            payhelper.startAliPayNormalQuickCharge();
        } else if (mChargeType == 9) {
            payhelper.startTenpayCharge();
        } else if (mChargeType == 25 || mChargeType == 28) {
            payhelper.startWapWeiXinCharge();
        } else {
            payhelper.startYinlianCharge();
        }
    }

    private TenPayWebViewDialog$ITenPayWebViewCallback tenpayCallback = new TenPayWebViewDialog$ITenPayWebViewCallback() {
        @Override
        public void PaySuccess() {
            // Each Tenpay outcome queries with the id PayHelper saved when it opened the dialog,
            // passing a fixed word or the error code as the channel's own answer.
            query(payhelper.getStrTenpayTransId(), "success");
        }

        @Override
        public void PayError(String errorCode) {
            query(payhelper.getStrTenpayTransId(), errorCode);
        }

        @Override
        public void PayCancel() {
            query(payhelper.getStrTenpayTransId(), "cancel");
        }

        @Override
        public void PayFailed() {
            query(payhelper.getStrTenpayTransId(), "fail");
        }
    };

    @Override
    public void onResult(Intent data) {
        // The id comes from AlipayIdHelper, which PayHelper filled before the user left the app;
        // the returned intent's data string is the channel's answer.
        query(AlipayIdHelper.getInstance().getAliQuickTransId(), data.getDataString());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PayHelper.REQUEST_PLUGIN) {
            // Passes the plugin's pay_result extra, or null when no intent came back.
            query(payhelper.getStrUnionPayTransId(), data == null ? null : data.getStringExtra("pay_result"));
        } else if (requestCode == PayHelper.REQUEST_WAP_WEIXIN) {
            // WeChat's page returns no answer of its own, so only the server's result decides.
            query(payhelper.getWapWeiXinTransId(), null);
        }
    }

    /** Asks the server how the charge ended; the channel's own answer goes with it. */
    final void query(String transId, String payResult) {
        new QueryChargingResult(mPayActivity, this).queryChargeResult(transId, payResult,
                new QueryChargingResultListener() {
                    @Override
                    public void onSuccessListener() {
                        // Callers in modes 0 to 2 get RESULT_OK and no result screen; other modes
                        // see the result screen with 0. Either way, this screen finishes.
                        if (isFromSDK == 0 || isFromSDK == 1 || isFromSDK == 2) {
                            setResult(RESULT_OK, new Intent());
                        } else {
                            showResult(0);
                        }
                        finish();
                    }

                    @Override
                    public void onFailListener() {
                        // Failure opens the result screen with 1 for every caller mode.
                        showResult(1);
                        finish();
                    }
                });
    }

    private void showResult(int result) {
        // ChargeResultActivity receives the channel and the outcome: 0 for paid, 1 for not paid.
        Intent intent = new Intent(this, ChargeResultActivity.class);
        intent.putExtra("chargeType", mChargeType);
        intent.putExtra("charge_result", result);
        startActivity(intent);
    }
}
