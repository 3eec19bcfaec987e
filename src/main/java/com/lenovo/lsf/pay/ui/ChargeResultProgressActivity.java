/*
 * Polls the server for the result of a charge named by the charge_transid extra and then shows
 * either a success handoff or a failure state. onCreate reads the charge extras, shows the amount
 * in the charging description, and issues the first query from initView. Each query stores a
 * QueryChargingResultRequest and a ProgressServiceListener in fields, then hands both to
 * ServiceManager; the response comes back through an IChargeCallback. A true flag opens
 * ChargeResultActivity as success, the USERTRANSID_ERROR code re-queries through reset up to a
 * limit, and any other code shows the failure views. Channels 10 and 27 also report success or
 * failure to analytics.
 */
package com.lenovo.lsf.pay.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.lenovo.lsf.pay.analytics.AnalyticsDataHelper;
import com.lenovo.lsf.pay.net.ProgressServiceListener;
import com.lenovo.lsf.pay.net.ServiceManager;
import com.lenovo.lsf.pay.net.charge.IChargeCallback;
import com.lenovo.lsf.pay.net.request.QueryChargingResultRequest;
import com.lenovo.lsf.pay.net.response.BaseResponse;
import com.lenovo.lsf.pay.net.response.QueryChargingResultResponse;
import com.lenovo.pay.mobile.utils.PreferencesHelper;
import com.lenovo.lsf.pay.utils.ResourceProxy;
import com.lenovo.lsf.pay.utils.StringUtil;

public class ChargeResultProgressActivity extends BaseActivity {

    private Context mContext;
    private TextView result_not_account;
    private TextView result_kefu;
    private TextView result_description_tv;
    private Button btn_continue;
    ChargeResultProgressActivity.CountDown timer;
    String countDownString;
    private TextView result_charging_description;

    /**
     * Counts the queries made so far; reset uses it to cap re-queries.
     */
    private int checkCount=1;
    Button btn30S;
    protected static final long SIX_MINITU = 6000L;
    /**
     * 30000 ms, half a minute.
     */
    protected static final long HALF_MINITU = 30000L;
    private QueryChargingResultRequest request;
    private ProgressServiceListener listener;
    
    private PreferencesHelper mHelper;
    private int channnel;
    private String cardType;
    private int amount;
    private String transID;
    private String openAppid;
    int isFromSDK;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(ResourceProxy.layout(this,
                "com_lenovo_lsf_pay_activity_charge_result_progress"));
        amount = this.getIntent().getIntExtra("charge_amount", 0);
        transID = this.getIntent().getStringExtra("charge_transid");
        // -100 when missing, which matches neither analytics channel, so no recharge events are
        // recorded.
        channnel = this.getIntent().getIntExtra("charge_channel", -100);
        cardType = this.getIntent().getStringExtra("charge_szf_cardtype");
        openAppid = this.getIntent().getStringExtra("charge_openappid");
        // A zero amount or a missing transaction id leaves nothing to query, so the screen is
        // finished.
        if (amount == 0 || TextUtils.isEmpty(transID)) {
            finish();
        }
        mHelper = new PreferencesHelper(this);
        initView();
        isFromSDK = getIntent().getIntExtra("charge_from_sdk", -1);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        super.onDestroy();
    }

    @Override
    public String getCustomTitle() {
        return getString(ResourceProxy.string(mContext, "com_lenovo_lsf_pay_charge_result"));
    }

    private void initView() {

        btn30S = (Button) findViewById(ResourceProxy.id(mContext, "btn_auto_return"));

        btn_continue = (Button) findViewById(ResourceProxy.id(mContext, "btn_continue"));
        btn_continue.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                returnToCaller();
            }
        });
        result_not_account = (TextView) findViewById(ResourceProxy.id(mContext,
                "result_not_account"));
        result_kefu = (TextView) findViewById(ResourceProxy.id(mContext, "result_kefu"));
        result_description_tv = (TextView) findViewById(ResourceProxy.id(mContext,
                "result_description_tv"));
        result_charging_description = (TextView) findViewById(ResourceProxy.id(mContext,
                "result_charging_description"));
        String amountString = StringUtil.getAibeibi(mHelper, amount);
        String desc = String.format(
                getString(ResourceProxy.string(mContext, "com_lenovo_lsf_pay_result_charging_desc")),
                amountString);
        result_charging_description.setText(desc);

        countDownString = getString(ResourceProxy.string(mContext,
                "com_lenovo_lsf_pay_charge_progress_auto_return"));
        // Starts the first server query as soon as the views are ready.
        query();

    }

    final void returnToCaller() {
        finish();
    }

    /**
     * Called on each USERTRANSID_ERROR response. Trace with checkCount starting at 1: the first
     * call shows the red not-arrived message and re-queries; the calls at 2, 3 and 4 only
     * re-query; the call at 5 shows failure instead. So five queries go out in all before it gives
     * up.
     */
    final void reset() {
        if (checkCount == 1) {
            result_description_tv.setTextColor(Color.parseColor("#e51c23"));
            result_description_tv.setText(ResourceProxy.string(mContext,
                    "com_lenovo_lsf_pay_charge_progress_30s_no_arrive"));
        } else {
            if (checkCount >= 5) {
                toFail();
                return;
            }
        }
        checkCount++;
        query();
    }

    private void query() {
        // queryChargeResult only stores the new request and listener in fields; the ServiceManager
        // call below must come after it so that it sends this pair.
        queryChargeResult(transID, "", new IChargeCallback() {

            @Override
            public void callback(Object response) {
                // A response of any other type does nothing, leaving the screen as it is.
                if (response instanceof QueryChargingResultResponse) {
                    QueryChargingResultResponse queryResponse = (QueryChargingResultResponse) response;
                    if (queryResponse.getFlag()) {
                        toSucess();
                    } else {
                        int responseCode = queryResponse.getCode();
                        switch (responseCode) {
                        case QueryChargingResultResponse.CODE_USERTRANSID_ERROR:
                            reset();
                            return;
                        }
                        toFail();
                    }
                }
            }

        });
        ServiceManager.getInstance().queryChargingResult(this, request, listener);
    }

    private void queryChargeResult(String transId, String errorCode,
            final IChargeCallback callback) {
        request = new QueryChargingResultRequest();
        request.setPayTransID(transId);
        request.setPayResult(errorCode);
        listener = new ProgressServiceListener(this, getResources().getString(
                ResourceProxy.string(mContext, "com_lenovo_lsf_pay_query_waiting_text"))) {
            @Override
            public void onPostExeute(BaseResponse response) {
                finishProgressDialog();
                callback.callback(response);
            }
        };
    }

    /**
     * Hides the auto-return button and shows the continue button and the result_not_account view;
     * the service_info text from preferences is shown only when it is stored and non-empty.
     */
    final void toFail() {
        dataCollectFail();
        btn30S.setVisibility(View.GONE);
        String serviceInfo = mHelper.getString("service_info", "");
        if (!TextUtils.isEmpty(serviceInfo)) {
            result_kefu.setText(serviceInfo);
            result_kefu.setVisibility(View.VISIBLE);
        }
        btn_continue.setVisibility(View.VISIBLE);
        result_not_account.setVisibility(View.VISIBLE);
    }

    private void dataCollectFail() {
        // Only channels 10 and 27 are reported; both record status "0" plus a channel failure
        // event whose name differs per channel.
        if (channnel == 10) {
            AnalyticsDataHelper.dataStatistics_recharge("recharge_click_recharge", "0",
                    cardType, transID, null, openAppid);
            AnalyticsDataHelper.trackEventChannelFail("lenovoid_charge", "phonecard_charge_error",
                    transID, "", "query charge result failed");
        } else if (channnel == 27) {
            AnalyticsDataHelper.dataStatistics_recharge("recharge_click_recharge", "0",
                    cardType, transID, null, openAppid);
            AnalyticsDataHelper.trackEventChannelFail("lenovoid_charge", "gameccard_charge_error",
                    transID, "", "query charge result failed");
        }
    }

    final void toSucess() {
        dataCollectSuccess();
        // charge_result 0 selects ChargeResultActivity's success layout; this screen is not
        // finished and stays in the back stack.
        Intent i = new Intent(this, ChargeResultActivity.class);
        i.putExtra("charge_result", 0);
        startActivity(i);
    }

    final void dataCollectSuccess() {
        // Same recharge event as the failure path, but with status "1" and no separate failure
        // event.
        if (channnel == 10) {
            AnalyticsDataHelper.dataStatistics_recharge("recharge_click_recharge", "1",
                    cardType, transID, null, openAppid);
        } else if (channnel == 27) {
            AnalyticsDataHelper.dataStatistics_recharge("recharge_click_recharge", "1",
                    cardType, transID, null, openAppid);
        }
    }


    /** The screen's countdown to returning on its own. */
    abstract static class CountDown extends android.os.CountDownTimer {
        /**
         * Subclasses supply onTick and onFinish; the base timer counts millisInFuture down,
         * ticking every countDownInterval ms.
         */
        CountDown(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }
    }
}
