/*
 * Reads the channel (10 by default) and the caller mode from the intent and shows a grid of face
 * values. On Next it sends the card number, password, kind and face value in fen as a
 * ChargeCardRequest. On success it opens ChargeResultProgressActivity with the order's details; -2
 * asks the user to sign in again, and other errors are shown as a toast. Subclasses change the
 * channel through the intent and the card kinds by overriding cardType.
 */
package com.lenovo.lsf.pay.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.lenovo.lsf.pay.PayManager;
import com.lenovo.lsf.pay.net.ProgressServiceListener;
import com.lenovo.lsf.pay.net.ServiceManager;
import com.lenovo.lsf.pay.net.request.ChargeCardRequest;
import com.lenovo.lsf.pay.net.response.BaseResponse;
import com.lenovo.lsf.pay.ui.widget.listener.GridViewCallBackListener;
import com.lenovo.lsf.pay.ui.widget.listener.SelectCardAmountGridViewListner;
import com.lenovo.lsf.pay.userdata.UserInfoManager;
import com.lenovo.lsf.pay.utils.ChargePayActivity;
import com.lenovo.lsf.pay.utils.ChargeParams;
import com.lenovo.lsf.pay.utils.ResourceProxy;
import com.lenovo.pop.utility.ToastUtils;

import java.util.Arrays;
import java.util.List;

/**
 * Charges with a prepaid phone card (channel 10): the card's face value, its kind, number and
 * password go to the pay server, and ChargeResultProgressActivity waits for the card to be
 * accepted.
 */
public class PhoneCardAmountChooseActivity extends BaseActivity implements GridViewCallBackListener {
    /**
     * Face values in yuan; next sends the pick times 100, so 50 becomes 5000 fen.
     */
    private static final List<Integer> AMOUNTS = Arrays.asList(10, 20, 30, 50, 100, 300);

    /**
     * Package-private; in onCreate the intent's charge_type replaces the default 10.
     */
    int mChargeType;
    private int isFromSDK;
    private SelectCardAmountGridViewListner mGrid;
    private ChargePayActivity mPayActivity = new ChargePayActivity();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mChargeType = getIntent().getIntExtra("charge_type", 10);
        isFromSDK = getIntent().getIntExtra("charge_from_sdk", -1);
        setContentView(ResourceProxy.layout(this, "com_lenovo_lsf_pay_activity_card_charge"));
        mGrid = new SelectCardAmountGridViewListner(this, AMOUNTS, this);
        ((ViewGroup) findViewById(ResourceProxy.id(this, "amount_grid"))).addView(mGrid.initLayout(3));
        findViewById(ResourceProxy.id(this, "btn_next")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                next();
            }
        });
    }

    @Override
    public String getCustomTitle() {
        return getString(ResourceProxy.string(this, "com_lenovo_lsf_pay_goods_chargecard_text"));
    }

    @Override
    public void selectChanged() {
    }

    /** The card kinds the radio buttons stand for, by the ids of the layout. */
    String cardType(int checkedId) {
        if (checkedId == ResourceProxy.id(this, "rb_card_2")) {
            return "UNICOM";
        } else if (checkedId == ResourceProxy.id(this, "rb_card_3")) {
            return "TELECOM";
        }
        // Any other id, including -1 when no button is checked, gives "SZX".
        return "SZX";
    }

    final void next() {
        String cardNo = ((EditText) findViewById(ResourceProxy.id(this, "et_card_no"))).getText().toString().trim();
        String password = ((EditText) findViewById(ResourceProxy.id(this, "et_card_password"))).getText().toString().trim();
        // Both fields are trimmed first, so input of only spaces also counts as empty and stops
        // here.
        if (TextUtils.isEmpty(cardNo) || TextUtils.isEmpty(password)) {
            ToastUtils.makeText(this, ResourceProxy.string(this, "com_lenovo_lsf_pay_card_empty"), Toast.LENGTH_SHORT).show();
            return;
        }
        // Read only after the fields pass, so a pick of 30 gives 3000 fen; it is final so the
        // listener can pass it on.
        final int amount = mGrid.getSelectedAmount() * 100;
        final String cardType = cardType(((RadioGroup) findViewById(ResourceProxy.id(this, "rg_card_type"))).getCheckedRadioButtonId());
        final String appId = PayManager.getInstance().getmPayAppId();
        // An empty st from the charge parameters falls back to the signed-in user's st.
        String st = new ChargeParams(getIntent().getStringExtra("charge_params")).getStData();
        ChargeCardRequest request = new ChargeCardRequest();
        request.setAuthName(TextUtils.isEmpty(st) ? UserInfoManager.getInstance().getmSt() : st);
        request.setAppID(appId);
        request.setChargeType(mChargeType);
        request.setAmount(amount);
        request.setCardType(cardType);
        request.setCardNo(cardNo);
        request.setCardPassword(password);
        ServiceManager.getInstance().cardCharge(this, request, new ProgressServiceListener(this,
                getString(ResourceProxy.string(this, "com_lenovo_lsf_pay_loading_cashier"))) {
            @Override
            public void onPostExeute(BaseResponse response) {
                finishProgressDialog();
                // Everything the progress screen needs to follow this order is passed as extras;
                // this screen is not finished and stays beneath it.
                if (response.getErrorCode() == 0) {
                    Intent intent = new Intent(PhoneCardAmountChooseActivity.this, ChargeResultProgressActivity.class);
                    intent.putExtra("charge_amount", amount);
                    intent.putExtra("charge_transid", response.getPayTransID());
                    intent.putExtra("charge_channel", mChargeType);
                    intent.putExtra("charge_szf_cardtype", cardType);
                    intent.putExtra("charge_openappid", appId);
                    intent.putExtra("charge_from_sdk", isFromSDK);
                    startActivity(intent);
                } else if (response.getErrorCode() == -2) {
                    mPayActivity.loginOut(PhoneCardAmountChooseActivity.this, Field.KEFU_PHONE);
                } else {
                    // An empty server message falls back to the default failure text.
                    String msg = response.getErrorMsg();
                    ToastUtils.makeText(PhoneCardAmountChooseActivity.this, TextUtils.isEmpty(msg)
                            ? getString(ResourceProxy.string(PhoneCardAmountChooseActivity.this, "com_lenovo_lsf_pay_failed"))
                            : msg, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
