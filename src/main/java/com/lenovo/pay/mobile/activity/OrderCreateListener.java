/*
 * Reacts to the create-order response. Success and failure are each tracked, and a failed non-null
 * response schedules another send through the creator's handler while retries remain.
 */
package com.lenovo.pay.mobile.activity;

import com.lenovo.pay.analytics.AnalyticsHelper;
import com.lenovo.pay.service.IServiceListener;
import com.lenovo.pay.service.message.response.BaseResponse;

class OrderCreateListener implements IServiceListener {
    final OrderCreator orderCreator;

    OrderCreateListener(OrderCreator orderCreator) {
        this.orderCreator = orderCreator;
    }

    @Override
    public void finishProgressDialog() {
    }

    @Override
    public void onPostExeute(BaseResponse response) {
        if (response != null && response.getErrorCode() == 0) {
            AnalyticsHelper.trackError("mobile_create_order", "ok", null);
            AnalyticsHelper.trackPayResult("send_cp_order_id_s", null);
        } else if (response != null) {
            AnalyticsHelper.trackError("mobile_create_order", "fail", response.getErrorCode() + "");
            AnalyticsHelper.trackPayResult("send_cp_order_id_f", null);
            // With the default of 2 retries, an order is sent at most three times, each retry 3000
            // ms after a failure. A null response is neither tracked nor retried.
            if (orderCreator.retriesLeft > 0) {
                orderCreator.retriesLeft--;
                // Message 1 makes OrderHandler resend whatever request the creator holds when the
                // message is handled.
                orderCreator.handler.sendEmptyMessageDelayed(1, orderCreator.retryDelayMs);
            }
        }
    }

    @Override
    public void onPreExecute() {
    }

}
