/*
 * Polls the server for the outcome of one charge and drives the dialogs that follow it.
 * queryChargeResult builds the request and a listener, then posts a message to mHandler. The
 * handler calls loopQueryChargeResult, which sends the query through ServiceManager for mActivity
 * with that listener. The listener's onPostExeute reads each answer and does one of three things:
 * reports to the caller's IChargeCallback, posts another query after delayMillions, or shows a
 * dialog or toast. request, listener and requestCount are fields shared by these steps, so
 * queryChargeResult must run before the handler fires.
 */
package com.lenovo.lsf.pay.net.charge;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.lenovo.lsf.pay.net.ProgressServiceListener;
import com.lenovo.lsf.pay.net.ServiceManager;
import com.lenovo.lsf.pay.net.request.QueryChargingResultRequest;
import com.lenovo.lsf.pay.net.response.BaseResponse;
import com.lenovo.lsf.pay.net.response.QueryChargingResultResponse;
import com.lenovo.lsf.pay.ui.MyConfirmDialog;
import com.lenovo.lsf.pay.ui.MyMessageDialog;
import com.lenovo.lsf.pay.userdata.UserInfoManager;
import com.lenovo.lsf.pay.utils.ChargePayActivity;
import com.lenovo.lsf.pay.utils.LogUtil;
import com.lenovo.pay.mobile.utils.PreferencesHelper;
import com.lenovo.lsf.pay.utils.ResourceProxy;
import com.lenovo.pop.utility.ToastUtils;

public class QueryChargingResult {
    /**
     * Set in queryChargeResult and read by mHandler each time a query is sent, so a later
     * queryChargeResult call also replaces it for any retry message still queued.
     */
    ProgressServiceListener        listener;
    QueryChargingResultRequest     request;
    ChargePayActivity              mPayActivity;
    Activity                       mActivity;
    Context                        mContext;
    int                            requestMaxTimes;
    /**
     * Counts retries, not queries, and is set only in the constructor. One instance therefore
     * allows one immediate query plus at most 3 delayed ones, shared by pending-status and
     * error-code answers. A later queryChargeResult on the same instance gets only the retries
     * left.
     */
    int                            requestCount;
    /**
     * Milliseconds between a retryable answer and the next query, passed to
     * sendEmptyMessageDelayed.
     */
    int                            delayMillions;
    /**
     * Checked before every send; while it is false, each handled message leads to a real query.
     */
    private boolean                isBreak                      = false;
    private static final int       QUERYRESULT_4_CHARGE         = 1;
    private PreferencesHelper      mHelper;

    /**
     * The no-argument Handler constructor binds to the Looper of the thread that builds this
     * object, so that thread needs a Looper and every query is sent from it. Messages with any
     * other what value are ignored.
     */
    Handler mHandler                                            = new Handler() {
                                                                    @Override
                                                                    public void handleMessage(Message msg) {
                                                                        switch (msg.what) {
                                                                        case QUERYRESULT_4_CHARGE:
                                                                            // Reads the request and listener fields when the
                                                                            // message is handled, not when it was posted.
                                                                            loopQueryChargeResult(request, listener);
                                                                            break;
                                                                        }
                                                                    }
                                                                };

    public QueryChargingResult(ChargePayActivity payActivity,
            Activity activity) {   
        this.mPayActivity = payActivity;
        this.mActivity = activity;
        this.mContext = activity;
        mHelper = new PreferencesHelper(mActivity);
        delayMillions =2000;
        // Example: with 3 retries and 2000 ms, a charge that stays pending is queried 4 times,
        // with a 2 s wait after each answer, before the waiting dialog appears.
        requestMaxTimes= requestCount = 3;

    }

    /**
     * 未中断时发起一次充值结果查询
     * 
     * @param request
     * @param listener
     */
    final void loopQueryChargeResult(QueryChargingResultRequest request,
            ProgressServiceListener listener) {
        if (!isBreak) {
            ServiceManager.getInstance().queryChargingResult(mActivity,
                    request, listener);
        }
    }

    public void queryChargeResult(String payTransID, String payResult,
            final IChargeCallback callback) {
        // A new request on each call; the request field carries the transaction id and pay result
        // into every retry.
        request = new QueryChargingResultRequest();
        request.setPayTransID(payTransID);
        request.setPayResult(payResult);
        LogUtil.i("paysdk", "=======queryChargeResult==payTransID :" + payTransID);

        // Retry branches below do not call finishProgressDialog, so progress carries on across
        // queries. Ending branches call it directly or from a dialog button, except the button
        // that finishes the activity.
        listener = new ProgressServiceListener(mActivity,
                mActivity.getResources()
                        .getString(
                                ResourceProxy
                                        .string(mContext,
                                                "com_lenovo_lsf_pay_query_waiting_text"))) {
            @Override
            public void onPostExeute(BaseResponse response) {
                // Error code 0 is treated as a readable order status; a null response skips every
                // branch but the last.
                if (response != null && response.getErrorCode() == 0) {

                    // Assumes any response with error code 0 is a QueryChargingResultResponse;
                    // another subtype would throw ClassCastException here.
                    QueryChargingResultResponse queryOrder = (QueryChargingResultResponse) response;
                    // Status 1 ends progress, stores the returned balance in UserInfoManager, then
                    // passes 1 to the callback.
                    if (queryOrder.getOrderStatus() == 1) {
                        finishProgressDialog();
                        /* 更新余额 */
                        UserInfoManager.getInstance().setBalance(
                                queryOrder.getBalance());
                        callback.Callback(queryOrder.getOrderStatus());
                    } else if (queryOrder.getOrderStatus() == 0) {
                        // Status 0 uses the shared counter. With 3 left it drops to 2 and the next
                        // query is posted 2000 ms later; at 0 no query is posted and the dialog
                        // below is shown instead.
                        if (requestCount > 0) {
                            requestCount--;
                            mHandler.sendEmptyMessageDelayed(QUERYRESULT_4_CHARGE, delayMillions);
                        } else {
                            // The dialog cannot be cancelled, progress ends only when its button
                            // is pressed, and no callback is made on this path.
                            new MyMessageDialog(mActivity)
                                    .setMessage(
                                            mActivity.getResources()
                                                    .getString(
                                                            ResourceProxy
                                                                    .string(mContext,
                                                                            "com_lenovo_lsf_pay_query_waiting_to_account_text")))
                                    .setCancelable(false)
                                    .setCanceledOnTouchOutside(false)
                                    .setOnSureEvent(
                                            mActivity.getResources()
                                                    .getString(
                                                            ResourceProxy
                                                                    .string(mContext,
                                                                            "com_lenovo_lsf_pay_query_wait_text")),
                                            new DialogInterface.OnClickListener() {

                                                @Override
                                                public void onClick(
                                                        DialogInterface dialog,
                                                        int which) {
                                                    finishProgressDialog();
                                                }
                                            }).show();
                        }

                    } else {
                        // Any other status goes to the callback before progress ends, the reverse
                        // of the order in the status 1 branch.
                        callback.Callback(queryOrder.getOrderStatus());
                        finishProgressDialog();
                    }
                } else if (response != null
                        && response.getErrorCode() == 332) {
                    // Code 332 also casts to QueryChargingResultResponse and shows the server's
                    // message. Pressing the button ends progress and finishes the activity, with
                    // no callback.
                    String errorMsg = ((QueryChargingResultResponse) response)
                            .getErrorMsg();
                    /** 展示服务器返回的提示信息 */
                    new MyMessageDialog(mActivity).setMessage(errorMsg)
                            .setCancelable(false)
                            .setCanceledOnTouchOutside(false)
                            .setOnSureEvent(new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog,
                                        int which) {
                                    
                                    finishProgressDialog();
                                    mActivity.finish();
								}
							}).show();

                } else if (response != null
                        && (response.getErrorCode() == -2
                        || response.getErrorCode() == -1
                        || response.getErrorCode() == -99)) {
                    // Codes -2, -1 and -99 retry on the same counter as status 0, so a mix of
                    // pending answers and these codes still gets at most 3 retries in total.
                    if (requestCount > 0) {
                        requestCount--;
                        mHandler.sendEmptyMessageDelayed(QUERYRESULT_4_CHARGE, delayMillions);
                    } else {
                        // Once retries run out, this confirm dialog offers two endings. One
                        // returns RESULT_OK with chargeStatus false and closes the activity; the
                        // other only ends progress and leaves the activity open.
                        new MyConfirmDialog(mActivity)
                                .setMessage(
                                        mActivity
                                                .getResources()
                                                .getString(
                                                        ResourceProxy
                                                                .string(mContext,
                                                                        "com_lenovo_lsf_pay_query_waiting_to_account_text")))
                                .setCancelable(false)
                                .setCanceledOnTouchOutside(false)
                                .setOnSureEvent(
                                        mActivity
                                                .getResources()
                                                .getString(
                                                        ResourceProxy
                                                                .string(mContext,
                                                                        "com_lenovo_lsf_pay_query_now_text")),
                                        new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(DialogInterface dialog,
                                                    int which) {
                                            	// chargeStatus false is the only data handed back to
                                            	// whoever started this activity;
                                            	// finishProgressDialog is not called on this path.
                                            	Intent returnIntent = new Intent();
                                            	returnIntent.putExtra("chargeStatus", false);
                                                mActivity.setResult(
                                                		Activity.RESULT_OK,
                                                        returnIntent);
                                                mActivity.finish();
                                            }
                                        })
                                .setOnCancelEvent(
                                        mActivity
                                                .getResources()
                                                .getString(
                                                        ResourceProxy
                                                                .string(mContext,
                                                                        "com_lenovo_lsf_pay_query_wait_text")),
                                        new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(DialogInterface dialog,
                                                    int which) {
                                            	finishProgressDialog();
                                            }
                                        }).show();
                    }
                } else {
                    // All remaining cases, including a null response and any unlisted error code,
                    // end progress and show a toast. The toast holds the server's message if it is
                    // non-empty, otherwise a fixed network text from resources.
                    finishProgressDialog();
                    if (response != null
                            && !TextUtils.isEmpty(response.getErrorMsg())) {
                        ToastUtils.makeText(mActivity, response.getErrorMsg(),
                                0).show();
                    } else {
                        ToastUtils.makeText(
                                mActivity,
                                mActivity.getResources()
                                        .getString(
                                                ResourceProxy
                                                        .string(mContext,
                                                                "com_lenovo_lsf_pay_network_unconnent")),
                                0).show();
                    }
                }
            }
        };

        // The first query is queued on the handler's thread rather than run inside this call.
        mHandler.sendEmptyMessage(QUERYRESULT_4_CHARGE);
    }

}
