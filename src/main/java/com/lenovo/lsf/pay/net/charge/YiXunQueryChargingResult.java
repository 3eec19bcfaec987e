/*
 * Polls the server for the outcome of one charge, on a schedule sized from a caller-given time,
 * and shows fixed texts in its dialogs and toasts. queryChargeResult builds the request and a
 * listener, then posts a message. mHandler calls loopQueryChargeResult, which sends the query
 * through ServiceManager for mAct. onPostExeute then reports to the IChargeCallback, posts the
 * next query 5000 ms later while retries remain, or shows a dialog or toast. request, listener and
 * requestCount are fields shared by these steps.
 */
package com.lenovo.lsf.pay.net.charge;

import android.app.Activity;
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
import com.lenovo.lsf.pay.utils.LogUtil;
import com.lenovo.pop.utility.ToastUtils;

/**
 * 充值查询
 */
public class YiXunQueryChargingResult {
    ProgressServiceListener        listener;
    QueryChargingResultRequest     request;
    /**
     * Retries left after the first query. It is set only in the constructor, so every answer and
     * any later call on the same instance draw from it.
     */
    int                            requestCount;
    private int   					requestMaxTimes;
    int                            delayMillions;
    private boolean                isBreak                      = false;
    private static final int       QUERYRESULT_4_CHARGE         = 1;
    private Activity mAct;

    /**
     * Binds to the Looper of the constructing thread, which must have one; messages with other
     * what values are ignored.
     */
    Handler mHandler                                            = new Handler() {
                                                                    @Override
                                                                    public void handleMessage(Message msg) {
                                                                        switch (msg.what) {
                                                                        case QUERYRESULT_4_CHARGE:
                                                                            // Uses the request and listener fields as they are
                                                                            // when the message is handled.
                                                                            loopQueryChargeResult(request, listener);
                                                                            break;
                                                                        }
                                                                    }
                                                                };

    public YiXunQueryChargingResult(Activity mAct, int queryTime) {
    	this.mAct=mAct;
        LogUtil.e("YiXunQueryChargingResult","querytime="+queryTime);
		// Milliseconds between a retryable answer and the next query.
		delayMillions = 5000;
		//每5秒查询一次，根据查询时间算出查询次数，-2意为预留2次查询
		requestCount = requestMaxTimes = queryTime / 5 - 2;
		LogUtil.e("YiXunQueryChargingResult","requestMaxTimes="+requestCount);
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
            ServiceManager.getInstance().queryChargingResult(mAct,
                    request, listener);
        }
    }

    public void queryChargeResult(String payTransID, String payResult,
                                  final IChargeCallback callback) {
        request = new QueryChargingResultRequest();
        request.setPayTransID(payTransID);
        request.setPayResult(payResult);

        // Built with a null activity and an empty text; mAct is the activity this class passes to
        // ServiceManager, dialogs and toasts.
        listener = new ProgressServiceListener(null,"") {
            @Override
            public void onPostExeute(BaseResponse response) {
                if (response != null && response.getErrorCode() == 0) {

                    // Assumes a response with error code 0 is a QueryChargingResultResponse;
                    // another subtype would throw ClassCastException.
                    QueryChargingResultResponse queryOrder = (QueryChargingResultResponse) response;
                    // Status 1 ends progress and passes 1 to the callback; nothing else is stored
                    // on this path.
                    if (queryOrder.getOrderStatus() == 1) {
                        finishProgressDialog();
                        callback.Callback(queryOrder.getOrderStatus());
                    } else if (queryOrder.getOrderStatus() == 0) {
                        // Example: with 10 left, the count becomes 9 and the next query is posted
                        // 5000 ms later. At 0 or below, the dialog is shown instead.
                        if (requestCount > 0) {
                            requestCount--;
                            mHandler.sendEmptyMessageDelayed(QUERYRESULT_4_CHARGE, delayMillions);
                        } else {
                            // The dialog cannot be cancelled, progress ends only on its button,
                            // and no callback is made.
                            new MyMessageDialog(mAct)
                                    .setMessage(
                                    		"支付未知，请稍后登录游戏查询是否到账并核实游戏币数量")
                                    .setCancelable(false)
                                    .setCanceledOnTouchOutside(false)
                                    .setOnSureEvent(
                                    		"继续等待",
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
                        // Any other status reaches the callback first, then progress ends.
                        callback.Callback(queryOrder.getOrderStatus());
                        finishProgressDialog();
                    }
                } else if (response != null
                        && response.getErrorCode() == 332) {
                    // Code 332 shows the server's message in a dialog that cannot be cancelled.
                    // Its click handler has no statements, so this branch does not end progress,
                    // call back or queue another query.
                    String errorMsg = ((QueryChargingResultResponse) response)
                            .getErrorMsg();
                    /** 展示服务器返回的提示信息 */
                    new MyMessageDialog(mAct).setMessage(errorMsg)
                            .setCancelable(false)
                            .setCanceledOnTouchOutside(false)
                            .setOnSureEvent("继续等待", new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {

                                }
                            }).show();

                } else if (response != null
                        && (response.getErrorCode() == -2
                        || response.getErrorCode() == -1
                        || response.getErrorCode() == -99)) {
                    // Codes -2, -1 and -99 draw on the same counter as status 0.
                    if (requestCount > 0) {
                        requestCount--;
                        mHandler.sendEmptyMessageDelayed(QUERYRESULT_4_CHARGE, delayMillions);
                    } else {
                        // Once retries run out, one button returns RESULT_OK with chargeStatus
                        // false and closes mAct; the other only ends progress.
                        new MyConfirmDialog(mAct)
                                .setMessage(
                                		"支付未知，请稍后登录游戏查询是否到账并核实游戏币数量")
                                .setCancelable(false)
                                .setCanceledOnTouchOutside(false)
                                .setOnSureEvent(
                                		"返回游戏",
                                        new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(DialogInterface dialog,
                                                                int which) {
                                                // chargeStatus false is the only data returned to
                                                // the activity's caller; progress is not ended on
                                                // this path.
                                                Intent returnIntent = new Intent();
                                                returnIntent.putExtra("chargeStatus", false);
                                                mAct.setResult(
                                                        Activity.RESULT_OK,
                                                        returnIntent);
                                                mAct.finish();
                                            }
                                        })
                                .setOnCancelEvent(
                                		"继续等待",
                                        new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(DialogInterface dialog,
                                                                int which) {
                                                finishProgressDialog();
                                            }
                                        }).show();
                    }
                }
                else {
                    // A null response and any unlisted code end up here: progress ends and a toast
                    // shows the server's non-empty message, or a fixed text otherwise.
                    finishProgressDialog();
                    if (response != null
                            && !TextUtils.isEmpty(response.getErrorMsg())) {
                        ToastUtils.makeText(mAct, response.getErrorMsg(),
                                0).show();
                    } else {
                        ToastUtils.makeText(
                                mAct,
                                "网络不给力",
                                0).show();
                    }
                }
            }
        };

        // Queues the first query on the handler's thread instead of sending it inside this call.
        mHandler.sendEmptyMessage(QUERYRESULT_4_CHARGE);
    }

}
